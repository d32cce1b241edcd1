/**
 * Growable int array; Compression.ensureCapacity grows data by at least growth ints.
 */
public final class Buffer {
    public int[] data;
    /**
     * The number of ints in use; data.length may be larger.
     */
    public int size;
    public int growth;
}
