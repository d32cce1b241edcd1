/**
 * Entry table of one binary archive ("/<name>_<n>" pages): count entries at the logical offsets
 * read on first use by CompressedTile. A count of 0 means the table is not read yet.
 */
public final class ArchiveIndex {
    public StreamReader reader;
    public int count;
    /**
     * Holds count logical offsets; the contents mean nothing while count is still 0.
     */
    public int[] offsets;
}
