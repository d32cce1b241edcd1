import java.util.Vector;

/**
 * Maps int keys to short values in chained buckets stored in a Vector, one element per bucket; the
 * base class reaches them through getBucket, setBucket and createEntry.
 */
public final class ShortMap extends HashTableBase
{
    private Vector slots;

    public ShortMap(int size)
    {
        super(size);
        slots = new Vector(0, 32);
        slots.setSize(capacity);
        // Every bucket starts as an empty chain.
        for (int i = 0; i < capacity; i++)
        {
            setBucket(null, i);
        }
    }

    public final void reset()
    {
        super.reset();
        slots = null;
    }

    public final short getValue(int key)
    {
        // Looks up without creating an entry and returns -1 when the key is absent, so a stored -1
        // reads the same as a missing key.
        short value = -1;
        IndexedSlot entry = (IndexedSlot)getOrAdd(key, false);
        if (entry != null)
            value = entry.slotIndex;
        return value;
    }

    public final void setValue(int key, short value)
    {
        IndexedSlot entry = (IndexedSlot)getOrAdd(key, true);
        entry.slotIndex = value;
    }

    public final int save(ByteStream stream)
    {
        // Walks each bucket chain in bucket order, writing every pair as an int key then a short
        // value, and returns the pair count.
        int count = 0;
        for (int i = 0; i < capacity; i++)
        {
            IndexedSlot entry;
            for (entry = (IndexedSlot)slots.elementAt(i); entry != null; entry = (IndexedSlot)entry.next)
            {
                int key = entry.key;
                short value = entry.slotIndex;

                stream.writeInt(key);
                stream.writeShort(value);
                count++;
            }
        }
        return count;
    }

    public final IndexedNode createEntry(int key)
    {
        return new IndexedSlot(key);
    }

    public final IndexedNode getBucket(int index)
    {
        return (IndexedSlot)slots.elementAt(index);
    }

    public final void setBucket(IndexedNode node, int index)
    {
        slots.setElementAt((IndexedSlot)node, index);
    }

}
