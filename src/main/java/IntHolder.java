/**
 * In-memory byte stream over data (set by RecordCache.setStream), read and written at position.
 * byteBuffer is the scratch array Compression.writeShort writes each byte through.
 */
public final class IntHolder {
    public byte[] data;
    public int position;
    public byte[] byteBuffer = new byte[4];

    public IntHolder() {
        // data stays null until setStream sets it.
        this.data = null;
    }

    public IntHolder(byte[] data) {
        this.data = data;
    }

    /** Copies length bytes from position into target[0..length) and advances. */
    public final int read(byte[] target, int length) {
        // There is no bounds check of its own: reading past data throws from System.arraycopy, and
        // position then stays unchanged.
        System.arraycopy(this.data, this.position, target, 0, length);
        this.position += length;
        return length;
    }

    /** Copies source[0..length) into the data at position and advances. */
    public final int write(byte[] source, int length) {
        System.arraycopy(source, 0, this.data, this.position, length);
        this.position += length;
        return length;
    }
}
