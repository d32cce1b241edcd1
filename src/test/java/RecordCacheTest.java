/*
 * Checks the static helpers of RecordCache directly, without a running MIDlet: byte-string
 * conversion, markup stripping, key mapping, record-store pages, checksums, border layout, the
 * instance variable store and the reentrant data lock. A class-level setup installs an in-memory
 * record store manager behind a proxy MicroEmulator, so the RecordStore calls made by
 * transferFile, existsPath and deleteStores go to memory. That manager is shared by the whole
 * class, so the store tests use distinct store names.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/** The rules of the static holder RecordCache that the jobs rest on, and its variable store. */
public class RecordCacheTest {
    /** Record stores in memory, as MicroEmulator gives the MIDlet (no MIDlet is started here). */
    @BeforeClass
    public static void memoryRecordStores() {
        // One manager instance is captured so every getRecordStoreManager call returns the same
        // stores across all tests.
        final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
        // The proxy answers only getRecordStoreManager; every other MicroEmulator method returns
        // null.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
            new Class[] {MicroEmulator.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) {
                    return m.getName().equals("getRecordStoreManager") ? stores : null;
                }
            }));
    }

    /**
     * Converts only up to the first zero byte, as stringLength reports it, so bytes after the
     * terminator are ignored.
     */
    private static String text(CString s) {
        return RecordCache.toJavaString(s, 0, RecordCache.stringLength(s.data));
    }

    private static byte[] bytes(String s) {
        return RecordCache.toBytes(s);
    }

    @Test
    public void textIsOneBytePerCharAndEndsAtTheFirstZero() {
        // Each char becomes one byte and a zero terminator is appended: five bytes for four chars,
        // with the accented letter kept as 0xe9.
        byte[] b = RecordCache.toBytes("caf\u00e9");
        assertArrayEquals(new byte[] {99, 97, 102, (byte) 0xe9, 0}, b);
        assertEquals("caf\u00e9", text(new CString(b)));
        // Length stops at the first zero; with no zero, as in {65, 66}, it is the array length.
        assertEquals(1, RecordCache.stringLength(new byte[] {65, 0, 66}));
        assertEquals(2, RecordCache.stringLength(new byte[] {65, 66}));
        // The search starts at index 2: in abcabc the bc at 1 is skipped and 4 is found; in abcab
        // the only candidate from 2 on, at 4, runs past the end, so -1.
        assertEquals(4, RecordCache.indexOfBytes(bytes("abcabc"), bytes("bc"), 2));
        assertEquals(-1, RecordCache.indexOfBytes(bytes("abcab"), bytes("bc"), 2));
        // UTF-8 from the stores: two-byte letters stay, characters above 255 become '?'
        byte[] utf = new byte[] {(byte) 0xc3, (byte) 0xa9, 120, (byte) 0xe2, (byte) 0x82, (byte) 0xac, 0};
        assertEquals("\u00e9x?", text(new CString(RecordCache.decodeBytes(utf))));
    }

    @Test
    public void markupIsStrippedAndTimesKeepTheirDigits() {
        assertEquals("Hello world", text(RecordCache.stripTags(RecordCache.fromString("<b>Hello</b> <i>world"))));
        // A lone > with no opening < is kept as text.
        assertEquals("a > b", text(RecordCache.stripTags(RecordCache.fromString("a > b"))));
        // Every backtick is removed, including the one inside the word.
        assertEquals("quoted", text(RecordCache.stripBackticks(RecordCache.fromString("`quo`ted`"))));
        // buildTimestamp(2, 0, 5) gives 2:05, the last part padded to two digits.
        assertEquals("2:05", text(RecordCache.buildTimestamp(2, 0, 5)));
    }

    @Test
    public void keysMapToTheGameKeyIndices() {
        // The digit keys map to consecutive indices, 0 to 17 and 9 to 26; pound gives 11 and star
        // 12.
        assertEquals(17, RecordCache.keyToGameAction(Canvas.KEY_NUM0));
        assertEquals(26, RecordCache.keyToGameAction(Canvas.KEY_NUM9));
        assertEquals(11, RecordCache.keyToGameAction(Canvas.KEY_POUND));
        assertEquals(12, RecordCache.keyToGameAction(Canvas.KEY_STAR));
        // Two key codes lead to each soft-key index: -6 and -21 both give 5, -7 and -22 both give
        // 6.
        assertEquals(5, RecordCache.keyToGameAction(-6));
        assertEquals(5, RecordCache.keyToGameAction(-21));
        assertEquals(6, RecordCache.keyToGameAction(-7));
        assertEquals(6, RecordCache.keyToGameAction(-22));
        assertEquals(14, RecordCache.keyToGameAction(-8));
        // no canvas to ask for a game action: nothing
        assertEquals(0, RecordCache.keyToGameAction(1000));
        // keys 1..9 pick a board cell, key 0 does not
        assertFalse(RecordCache.isSpecialKey(17));
        // isSpecialKey is true for 18 to 26, the indices of keys 1 to 9, and false just outside
        // that range.
        assertTrue(RecordCache.isSpecialKey(18));
        assertTrue(RecordCache.isSpecialKey(26));
        assertFalse(RecordCache.isSpecialKey(27));
    }

    @Test
    public void storeKeepsTheWrittenLengthAndRewritesItsLastRecord() {
        CString store = RecordCache.fromString("rc_test");
        // Only the first 2 of the 4 bytes are written, and the read below returns those same 2.
        byte[] written = RecordCache.transferFile(store, new byte[] {1, 2, 3, 4}, 2, true);
        assertArrayEquals(new byte[] {1, 2}, written);
        assertArrayEquals(new byte[] {1, 2}, RecordCache.transferFile(store, null, 0, false));
        // A second write of 3 bytes replaces the record; the read gives the new length, not the
        // old 2.
        RecordCache.transferFile(store, new byte[] {9, 8, 7}, 3, true);
        assertArrayEquals(new byte[] {9, 8, 7}, RecordCache.transferFile(store, null, 0, false));
        // Reading a store that was never written gives null rather than an empty array.
        assertNull(RecordCache.transferFile(RecordCache.fromString("rc_missing"), null, 0, false));
    }

    @Test
    public void deletingAPathRemovesAllItsPagesAndNoOtherPath() throws Exception {
        // Pages /12_0 and /12_1 belong to path 12 and /123_0 to path 123; the shared prefix checks
        // that deletion matches the whole number, not just its start.
        RecordCache.transferFile(RecordCache.fromString("/12_0"), new byte[] {1}, 1, true);
        RecordCache.transferFile(RecordCache.fromString("/12_1"), new byte[] {1}, 1, true);
        RecordCache.transferFile(RecordCache.fromString("/123_0"), new byte[] {1}, 1, true);
        assertTrue(RecordCache.existsPath(new CString(12)));
        RecordCache.deleteStores(new CString(12));
        assertFalse(RecordCache.existsPath(new CString(12)));
        assertTrue(RecordCache.existsPath(new CString(123)));
        // Listing every store afterwards confirms no page of path 12 survives.
        for (String name : RecordStore.listRecordStores()) {
            assertFalse(name, name.startsWith("/12_"));
        }
    }

    @Test
    public void checksumCoversTheBytesAfterTheStoredInt() {
        // The first four bytes hold the stored int and are skipped; the CRC runs over the
        // following 5 bytes and checksum(data, 5) must equal it.
        byte[] data = new byte[] {0, 0, 0, 0, 10, 20, 30, 40, 50};
        CRC32 crc = new CRC32();
        crc.update(data, 4, 5);
        assertEquals(crc.getValue(), RecordCache.checksum(data, 5));
    }

    @Test
    public void borderPartsAreChildrenRowByRowWithStretchedMiddles() {
        // Each frame takes 8 shorts: x and y at offsets 0 and 1, and 4 at offsets 2, 3, 6 and 7.
        SpriteFrame frame = new SpriteFrame();
        frame.coords = new short[72];
        for (int i = 0; i < 9; i++) {
            // 3 x 3 frames of 4 x 4 pixels
            frame.coords[i * 8] = (short) (i % 3 * 4);
            frame.coords[i * 8 + 1] = (short) (i / 3 * 4);
            frame.coords[i * 8 + 2] = frame.coords[i * 8 + 3] = frame.coords[i * 8 + 6] = frame.coords[i * 8 + 7] = 4;
        }
        Container box = new Container();
        // Box at (10, 20) of size 40 by 30: corners stay 4 by 4, the middle column gets 40 - 8 =
        // 32 and the middle row 30 - 8 = 22, so the right column starts at 10 + 4 + 32 = 46 and
        // the bottom row at 20 + 4 + 22 = 46.
        RecordCache.buildBorder(box, frame, (short) 10, (short) 20, (short) 40, (short) 30);
        assertEquals(9, box.getChildCount());
        int[][] expected = {
            {10, 20, 4, 4}, {14, 20, 32, 4}, {46, 20, 4, 4},
            {10, 24, 4, 22}, {14, 24, 32, 22}, {46, 24, 4, 22},
            {10, 46, 4, 4}, {14, 46, 32, 4}, {46, 46, 4, 4}};
        for (int i = 0; i < 9; i++) {
            FrameSprite part = (FrameSprite) box.getChild(i);
            // Child i must use frame i, so the parts are added row by row in frame order.
            assertEquals("frame of child " + i, i, part.frameIndex);
            assertArrayEquals("box of child " + i, expected[i], new int[] {part.x, part.y, part.width, part.height});
        }
    }

    @Test
    public void variableStoreReportsAbsenceAndReplacesPairsByName() {
        // A fresh store reports -1 for a missing short and null for a missing object.
        RecordCache vars = new RecordCache(16, 16);
        vars.open();
        assertEquals(-1, vars.getShort((short) 3, (short) 1));
        assertNull(vars.getObject((short) 3, (short) 1));
        vars.storePair(RecordCache.fromString("hero"), RecordCache.fromString("Ann"));
        vars.storePair(RecordCache.fromString("town"), RecordCache.fromString("Oak"));
        // Storing hero again replaces its pair, so the count read at (0, 100) stays 2 and hero's
        // value at (0, 101) becomes Bo while town's at (0, 103) is untouched.
        vars.storePair(RecordCache.fromString("hero"), RecordCache.fromString("Bo"));
        assertEquals(2, vars.getShort((short) 0, (short) 100));
        assertEquals("Bo", text(vars.getObject((short) 0, (short) 101)));
        assertEquals("Oak", text(vars.getObject((short) 0, (short) 103)));
    }

    @Test
    public void variableStoreCopiesOneRecordAndSurvivesASaveRoundTrip() {
        RecordCache from = new RecordCache(16, 16);
        from.open();
        // Record 4 gets a short and an object, record 5 a short that copyRecord(from, 4) must not
        // carry over.
        from.setShort((short) 4, (short) -1, (short) 7);
        from.setObject((short) 4, (short) 2, RecordCache.fromString("kept"));
        from.setShort((short) 5, (short) 0, (short) 9);
        RecordCache to = new RecordCache(16, 16);
        to.open();
        to.copyRecord(from, (short) 4);
        assertEquals(7, to.getShort((short) 4, (short) -1));
        assertEquals(-1, to.getShort((short) 5, (short) 0));

        ByteStream saved = new ByteStream(256);
        to.writeTo(saved);
        // The stream is set back to 0 so readFrom starts at the first byte written.
        saved.position = 0;
        RecordCache loaded = new RecordCache(16, 16);
        loaded.open();
        // A value set before readFrom is gone afterwards, so loading replaces the whole store
        // rather than merging into it.
        loaded.setShort((short) 9, (short) 9, (short) 9);
        loaded.readFrom(saved);
        assertEquals(7, loaded.getShort((short) 4, (short) -1));
        // The object stored with setObject reads back through getString after the round trip.
        assertEquals("kept", text(loaded.getString((short) 4, (short) 2)));
        assertEquals(-1, loaded.getShort((short) 9, (short) 9));
    }

    @Test
    public void dataLockIsReentrantAndHeldUntilFullyReleased() throws Exception {
        // A one-element array lets the anonymous thread set a flag that the test thread reads.
        final boolean[] entered = new boolean[1];
        Thread other = new Thread() {
            public void run() {
                RecordCache.enterLock();
                entered[0] = true;
                RecordCache.exitLock();
            }
        };
        // The lock is taken twice; after one exitLock the other thread must still be blocked for
        // 200 ms, and only after the second exit does it get in within 5 s.
        RecordCache.enterLock();
        RecordCache.enterLock();
        other.start();
        RecordCache.exitLock();
        other.join(200);
        assertFalse(entered[0]);
        RecordCache.exitLock();
        other.join(5000);
        assertTrue(entered[0]);
    }
}
