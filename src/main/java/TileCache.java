/*
 * Keeps one shared tile per id with a reference count, in two parallel lists: entries holds the
 * tiles and counts holds their counts at the same index. createResource reuses a cached tile and
 * increments its count, or builds a CompressedTile and appends it with count 1; recycle decrements
 * the count, and purge later drops every entry whose count is at or below zero. Scenes not found
 * in the cache are passed to the parent pool.
 */
import java.util.Vector;

public final class TileCache extends ObjectPool {
    public TileCache() {
        counts = new ShortArrayList();
        entries.ensureCapacity(42);
        counts.ensureCapacity(42);
    }

    public final AbstractScene createResource(int type, int id) {
        Handler found = null;
        int index = indexOf(id);
        if (index != -1) {
            // A cache hit raises the count so purge keeps the tile while it is in use.
            counts.data[index] = (short)(counts.data[index] + 1);
            found = (Handler)entries.elementAt(index);
        }
        AbstractScene cell = (AbstractScene)found;
        if (cell == null) {
            SpriteFactory factory = ((GameScreen2)Compression.app.canvasState).tween;
            // Ids below 1024 read from cache 0, others from cache 1, with the low ten bits as the
            // local id: 1500 uses cache 1 and local id 476.
            ArchiveIndex source = (id < 1024) ? factory.getCache(0) : factory.getCache(1);
            CompressedTile tile = new CompressedTile(source, type, id & 1023, this);
            cell = tile;
            entries.addElement(tile);
            // append a reference count of 1 for the new entry
            ShortArrayList list = counts;
            int size = list.size;
            list.ensureCapacity(size + 1);
            list.data[size] = 1;
            // The count is appended in step with addElement so both lists keep matching indexes.
            list.size = size + 1;
        }
        return cell;
    }

    public final void recycle(AbstractScene scene) {
        int index = indexOf(scene.id);
        if (index != -1) {
            counts.data[index] = (short)(counts.data[index] - 1);
        } else {
            super.recycle(scene);
        }
    }

    public final void purge() {
        // Walking backwards means removing an element never shifts an index still to be visited.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (counts.data[i] <= 0) {
                Handler cell;
                if ((cell = (Handler)entries.elementAt(i)) != null) {
                    cell.end();
                    cell.owner = null;
                }
                entries.removeElementAt(i);
                // Removing from both lists together keeps them aligned.
                counts.removeAt(i);
            }
        }
        System.gc();
    }

    /**
     * Linear scan that returns the first entry with the given id, or -1.
     */
    private int indexOf(int target) {
        int found = -1;
        for (int i = 0; i < entries.size(); i++) {
            if (((Handler)entries.elementAt(i)).id == target) {
                found = i;
                break;
            }
        }
        return found;
    }

    public Vector entries = new Vector(0, 32);
    public ShortArrayList counts;
}
