/**
 * Common base of the two paged readers, PackedStream (object packages) and PagedResourceReader
 * (binary archives).
 */
public abstract class BaseStream {
    public abstract int readInt();

    /**
     * Signed; a caller that needs 0..255 masks the result with 255.
     */
    public abstract byte readByte();
}
