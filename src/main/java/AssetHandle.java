/**
 * Handle given out by the asset manager (SpriteCache) for one record id. The wrapped reader is
 * queued for loading; refCount counts the holders, and the handle is dropped by
 * SpriteCache.releaseAll once no holder is left.
 */
public final class AssetHandle {
    public ObjectReader asset;
    public int id;
    public int refCount;

    public AssetHandle(int id, ObjectReader asset) {
        this.id = id;
        this.asset = asset;
    }

    /**
     * False while the reader is still queued, and also when there is no reader at all.
     */
    public final boolean isLoaded() {
        return this.asset != null && this.asset.isComplete();
    }
}
