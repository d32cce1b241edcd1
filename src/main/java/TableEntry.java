/**
 * Hash-table entry that collects text under its key.
 */
public class TableEntry extends IndexedNode {
    public CString strings;

    /**
     * Each entry owns a fresh strings buffer, built here from a NUL character.
     */
    public TableEntry(int key) {
        super(key);
        this.strings = new CString('\0');
    }
}
