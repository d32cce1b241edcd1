/**
 * Creates CompressedTile resources from two archive indexes. Ids below 1024 use index 0 and the
 * others use index 1, with only the low ten bits passed on: id 1030 becomes 6 in index 1. getCache
 * builds each index with bufferKind on first use and reuses it afterwards.
 */
public final class SpriteFactory extends ObjectPool {
    public ArchiveIndex[] caches;
    public int bufferKind;

    public SpriteFactory() {
        this.caches = new ArchiveIndex[2];
        this.bufferKind = -1;

        for (int i = 0; i < this.caches.length; i++) {
            this.caches[i] = null;
        }
    }

    @Override
    public final AbstractScene createResource(final int type, final int resourceId) {
        ArchiveIndex cache;

        if (resourceId < 1024) {
            cache = this.getCache(0);
        } else {
            cache = this.getCache(1);
        }

        return new CompressedTile(cache, type, resourceId & 1023, this);
    }

    public final ArchiveIndex getCache(final int index) {
        final ArchiveIndex cache = this.caches[index];

        if (cache != null) {
            return cache;
        }

        return this.caches[index] = RecordCache.createArchiveIndex(this.bufferKind);
    }
}
