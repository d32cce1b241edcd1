/**
 * IndexedNode with a slotIndex that starts at -1 until it is set.
 */
public final class IndexedSlot extends IndexedNode
{
    public short slotIndex;
    
    public IndexedSlot(final int id) {
        super(id);
        this.slotIndex = -1;
    }
}
