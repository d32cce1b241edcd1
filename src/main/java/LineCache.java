/**
 * Ring of up to 30 rows: writeIndex is the slot the next row goes to and count the rows held.
 */
public final class LineCache {
    public int writeIndex;
    public int count;
    public int[][] rows = null;

    public LineCache() {
        int lineLimit = 30;
        this.rows = new int[lineLimit][];
    }

    public final void clear() {
        int lineLimit = 30;
        // Nulls every row but leaves writeIndex and count unchanged.
        for (int i = 0; i < lineLimit; i++) {
            if (rows[i] != null) {
                rows[i] = null;
            }
        }
    }
}
