import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Asset manager (GameScreen2.assets, reached through Compression.getPanel()). Record id
 * (k << 15) | t is record t of the object package "/k.<block>" (every id in the game has k == t).
 * A new record is queued on app.pending, where shs11 resolves it; release only counts down, and
 * releaseAll drops the records no holder keeps.
 */
public final class SpriteCache {
    public Hashtable handles = new Hashtable();
    public Hashtable packages = new Hashtable();

    /** type (always 11) and flags (always 0) are passed by every caller and not used here. */
    public final AssetHandle load(int id, short type, int flags) {
        Integer key = new Integer(id);
        AssetHandle handle = (AssetHandle)this.handles.get(key);
        if (handle == null) {
            ObjectReader reader = new ObjectReader();
            // Record id (5 << 15) | 5 = 163845 reads package 5, record 5.
            reader.context = this.getPackage(id >> 15);
            reader.tag = (short)(id & 32767);
            reader.state = 1;
            handle = new AssetHandle(id, reader);
            this.handles.put(key, handle);
            // The record is queued only when first created. Later loads only count up.
            Compression.app.pending.addElement(reader);
        }
        // Each load must be matched by one release, or the record is never dropped.
        ++handle.refCount;
        return handle;
    }

    public final void release(AssetHandle handle) {
        // A null handle and extra releases are ignored, so the count never goes below 0.
        if (handle != null && handle.refCount > 0) {
            --handle.refCount;
        }
    }

    /**
     * Drops every record with no holder left, then the parents they held, and closes the packages
     * no remaining record reads from.
     */
    public final void releaseAll() {
        boolean removed = true;
        // Passes repeat until one removes nothing. A parent whose count reaches 0 during a pass is
        // dropped by a later pass.
        while (removed) {
            removed = false;
            Enumeration e = this.handles.elements();
            while (e.hasMoreElements()) {
                AssetHandle handle = (AssetHandle)e.nextElement();
                if (handle.refCount <= 0) {
                    this.handles.remove(new Integer(handle.id));
                    ObjectReader reader = handle.asset;
                    Compression.app.pending.removeElement(reader);
                    for (int i = 0; i < reader.parentCount; ++i) {
                        // find() returns null for a parent that is already dropped, and release()
                        // ignores null.
                        this.release(this.find(reader.parents[i]));
                    }
                    // Cleared after removal. Every handle still in the table keeps a non-null
                    // asset, which the package check below reads.
                    handle.asset = null;
                    removed = true;
                }
            }
        }

        Enumeration p = this.packages.keys();
        while (p.hasMoreElements()) {
            Object key = p.nextElement();
            LevelLoader loader = (LevelLoader)this.packages.get(key);
            boolean used = false;
            Enumeration e = this.handles.elements();
            while (e.hasMoreElements()) {
                if (((AssetHandle)e.nextElement()).asset.context == loader) {
                    used = true;
                }
            }
            // Closing happens only when no remaining record reads from this package. A later load
            // reopens the package through getPackage.
            if (!used) {
                this.packages.remove(key);
                if (loader.decoder != null) {
                    loader.decoder.release();
                }
            }
        }
        System.gc();
    }

    public final AssetHandle find(ObjectReader reader) {
        Enumeration e = this.handles.elements();
        while (e.hasMoreElements()) {
            AssetHandle handle = (AssetHandle)e.nextElement();
            if (handle.asset == reader) {
                return handle;
            }
        }
        return null;
    }

    private LevelLoader getPackage(int number) {
        Integer key = new Integer(number);
        LevelLoader loader = (LevelLoader)this.packages.get(key);
        if (loader == null) {
            // One loader per package number, created on first use and kept until releaseAll finds
            // it unused.
            loader = new LevelLoader(new CString(number));
            this.packages.put(key, loader);
        }
        return loader;
    }
}
