/*
 * Keeps TextSpan items in a Vector ordered by primaryIndex, sorting again on every add, and tracks
 * a selected id that removeSelected uses to drop that item.
 */
import java.util.Vector;

public final class SortedItemList {
    /**
     * -1 means no item is selected.
     */
    public int selectedId;
    public Vector items;

    public SortedItemList() {
        this(0);
    }

    public SortedItemList(int capacity) {
        this.selectedId = -1;
        // The Vector grows in steps of 32; the capacity argument only pre-sizes it.
        this.items = new Vector(0, 32);
        this.items.ensureCapacity(capacity);
    }

    public final int countEnabled() {
        int marked = 0;
        for (int idx = 0; idx < this.items.size(); idx++) {
            // Counts only the items whose enabled flag is set.
            if (((TextSpan) this.items.elementAt(idx)).enabled) {
                marked++;
            }
        }
        return marked;
    }

    public final void add(TextSpan item) {
        this.items.addElement(item);
        sortByKey();
    }

    public final void removeById(int key) {
        int idx = indexOfId(key);
        if (idx != -1) {
            this.items.elementAt(idx);
            this.items.removeElementAt(idx);
        }
    }

    /**
     * Bubble sort by primaryIndex: an out-of-order element moves one place left, and passes repeat
     * until one makes no move, so equal keys keep their order. Example: keys 3, 1, 2 become 1, 3,
     * 2 and then 1, 2, 3 in the first pass, and the second pass confirms it.
     */
    public final void sortByKey() {
        int count = this.items.size();
        boolean swapped = true;
        while (swapped) {
            swapped = false;
            for (int j = 1; j < count; j++) {
                TextSpan prev = (TextSpan) this.items.elementAt(j - 1);
                TextSpan cur = (TextSpan) this.items.elementAt(j);
                if (prev.primaryIndex > cur.primaryIndex) {
                    this.items.removeElementAt(j);
                    this.items.insertElementAt(cur, j - 1);
                    swapped = true;
                }
            }
        }
    }

    public final void clear() {
        for (int idx = 0; idx < this.items.size(); idx++) {
            this.items.elementAt(idx);
        }
        this.items.removeAllElements();
    }

    public final void removeSelected() {
        int idx = indexOfId(this.selectedId);
        // The selected item is found by id and removed through its own primaryIndex, then the
        // selection is cleared.
        removeById(((TextSpan) this.items.elementAt(idx)).primaryIndex);
        this.selectedId = -1;
    }

    /**
     * Returns the position of the first item with that primaryIndex, or -1 when the list is empty
     * or nothing matches.
     */
    public final int indexOfId(int targetId) {
        int idx = -1;
        if (!this.items.isEmpty()) {
            for (int i = 0; i < this.items.size(); i++) {
                if (((TextSpan) this.items.elementAt(i)).primaryIndex == targetId) {
                    return i;
                }
            }
        }
        return idx;
    }
}
