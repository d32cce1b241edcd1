/*
 * Checks ByteStream's big-endian reads and writes, and that its dirty flag is set only when a
 * write changes a stored byte.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ByteStreamTest {
    @Test
    public void numbersRoundTripBigEndian() {
        ByteStream s = new ByteStream(16);
        s.writeInt(-2);
        s.writeShort((short) -300);
        s.writeByte((byte) 1);
        // -2 is written as FF FF FF FE, so the first byte reads as -1 and the fourth as -2.
        assertEquals(-1, s.buffer[0]);
        assertEquals(-2, s.buffer[3]);
        s.position = 0;
        assertEquals(-2, s.readInt());
        assertEquals(-300, s.readShort());
        assertTrue(s.readBoolean());
    }

    @Test
    public void onlyChangedBytesMarkDirty() {
        ByteStream s = new ByteStream(4);
        // Writing zero over the new buffer's zero bytes leaves the flag clear.
        s.writeInt(0);
        assertFalse(s.dirty);
        s.position = 0;
        // 65536 changes the second byte to 1, which sets the flag.
        s.writeInt(65536);
        assertTrue(s.dirty);
    }
}
