/**
 * Entry of a chained hash table: its key and the next entry of the same bucket.
 */
public class IndexedNode {
    public int key;
    public IndexedNode next;

    /**
     * next stays null until the entry is linked into a bucket chain.
     */
    public IndexedNode(int key) {
        this.key = key;
    }
}
