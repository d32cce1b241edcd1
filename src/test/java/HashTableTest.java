/*
 * Tests that ShortMap keeps separate values for colliding keys, overwrites in place, answers -1
 * for absent keys and saves a count followed by key/value pairs.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HashTableTest {
    @Test
    public void shortMapKeepsValuesPerKeyAcrossCollisions() {
        ShortMap map = new ShortMap(8);
        // Capacity 10: keys 3, 13 and 23 share one bucket.
        map.setValue(3, (short) 30);
        map.setValue(13, (short) 130);
        map.setValue(23, (short) 230);
        // Overwriting 13 replaces its value, so size stays 3.
        map.setValue(13, (short) 131);
        assertEquals(30, map.getValue(3));
        assertEquals(131, map.getValue(13));
        assertEquals(230, map.getValue(23));
        // 33 falls in the same bucket but is absent.
        assertEquals(-1, map.getValue(33));
        assertEquals(3, map.size);

        ByteStream out = new ByteStream(64);
        // The pairs come out with key 3 ahead of 13.
        assertEquals(3, map.save(out));
        // Rewinds the stream so the saved bytes can be read back from the start.
        out.position = 0;
        assertEquals(3, out.readInt());
        assertEquals(30, out.readShort());
        assertEquals(13, out.readInt());
        assertEquals(131, out.readShort());
    }

    @Test
    public void clearEmptiesEveryBucket() {
        ShortMap map = new ShortMap(8);
        map.setValue(1, (short) 5);
        map.clear();
        assertEquals(0, map.size);
        assertEquals(-1, map.getValue(1));
    }
}
