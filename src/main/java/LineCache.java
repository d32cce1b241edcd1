/**
 * Cache of per-line data arrays, 30 slots.
 */
public final class LineCache {
    public int offsetX;
    public int offsetY;
    public int[][] rows = null;

    public LineCache() {
        int lineLimit = 30;
        this.rows = new int[lineLimit][];
    }

    public final void clear() {
        int lineLimit = 30;
        for (int i = 0; i < lineLimit; i++) {
            if (rows[i] != null) {
                rows[i] = null;
            }
        }
    }
}
