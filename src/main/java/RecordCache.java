import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers shared by the whole game: the data lock, byte strings and the conversions
 * between them and Java strings, text tables, UI building, streams and record stores. An instance
 * is a key/value store of script variables: shorts and strings addressed by (record, slot).
 */
public final class RecordCache {
    /** Asset id of the busy overlay shown by the toggle handler (k = 6 in the id pattern k << 15 | k). */
    public static final int OVERLAY_ID = 196614;

    /** Asset id of the main menu screen (k = 7). */
    public static final int MAIN_MENU_ID = 229383;

    private static Object syncObject = new Object();
    private static Thread lockOwner;
    private static int lockDepth;

    /**
     * Takes the data lock that the game thread, the network worker and the sound code share. The
     * lock is re-entrant: the owning thread may take it again and must release it as often.
     */
    public static void enterLock() {
        Thread current = Thread.currentThread();
        synchronized (syncObject) {
            // This is a loop, not a single wait, because after notifyAll another thread may take
            // the lock first. Interrupts are ignored and the wait goes on.
            while (lockOwner != null && lockOwner != current) {
                try {
                    syncObject.wait();
                } catch (InterruptedException e) {
                }
            }
            lockOwner = current;
            lockDepth++;
        }
    }

    public static void exitLock() {
        synchronized (syncObject) {
            // A release by a thread that does not own the lock does nothing; waiters are woken
            // only when the depth falls to 0.
            if (lockOwner == Thread.currentThread() && --lockDepth == 0) {
                lockOwner = null;
                syncObject.notifyAll();
            }
        }
    }

    /**
     * Length of a zero-terminated byte string: the index of the first 0, or the array length when
     * there is none.
     */
    public static int stringLength(byte[] s) {
        int n = 0;
        // Example: {'a', 'b', 0, 'c'} gives 2; a null array throws.
        while (n < s.length && s[n] != 0) {
            n++;
        }
        return n;
    }

    /**
     * Encodes a Java string as a zero-terminated byte string, one byte per character.
     */
    public static byte[] toBytes(String s) {
        int n = s.length();
        byte[] bytes = new byte[n + 1];
        for (int i = 0; i < n; i++) {
            // Characters above 255 keep only their low byte; the last byte stays 0 as the
            // terminator.
            bytes[i] = (byte) s.charAt(i);
        }
        return bytes;
    }

    public static CString fromString(String s) {
        return new CString(toBytes(s));
    }

    public static CString fromChar(byte c) {
        return new CString(new byte[]{c, 0});
    }

    public static void copyBytes(byte[] dst, byte[] src, int dstPos, int srcPos, int len) {
        // The argument order is destination first, unlike System.arraycopy.
        System.arraycopy(src, srcPos, dst, dstPos, len);
    }

    /**
     * Index of the zero-terminated pattern in the zero-terminated text, searching from from, or -1.
     */
    public static int indexOfBytes(byte[] text, byte[] pattern, int from) {
        int textLength = stringLength(text);
        int patternLength = stringLength(pattern);
        // An empty pattern matches at from itself when from is at most the text length. Example:
        // text "abcab", pattern "ab" and from 1 give 3.
        for (int i = from; i + patternLength <= textLength; i++) {
            int j = 0;
            while (j < patternLength && text[i + j] == pattern[j]) {
                j++;
            }
            if (j == patternLength) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The bytes [start, start + len) of s as a Java string, one character per byte.
     */
    public static String toJavaString(CString s, int start, int len) {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            // Bytes are read unsigned, so 0x80-0xFF become characters 128-255.
            chars[i] = (char) (s.data[start + i] & 255);
        }
        return new String(chars);
    }

    private static Random random = new Random();
    private static Random altRandom = new Random(System.currentTimeMillis() >> 3);
    private static int currentPack = -1;
    private static MissionScreen layout;
    private static ShortMap shortTableHolder;
    private static ToggleHandler toggleHandler;
    private static int[] crcTable;

    public Hashtable shortTable;
    public Hashtable objectTable;
    private int shortCapacity;
    private int objectCapacity;

    /**
     * A store for about shortCapacity shorts and objectCapacity strings; open() makes it usable.
     */
    public RecordCache(int shortCapacity, int objectCapacity) {
        this.shortCapacity = shortCapacity;
        this.objectCapacity = objectCapacity;
    }

    public final void open() {
        shortTable = new Hashtable(shortCapacity);
        // The capacities are only initial sizes; the tables grow beyond them.
        objectTable = new Hashtable(objectCapacity);
    }

    public final void close() {
        shortTable.clear();
        objectTable.clear();
    }

    private static Integer keyOf(short key, short slot) {
        // The record goes in the high 16 bits and the slot, masked, in the low 16, so a negative
        // slot cannot spill into the record bits: record 2, slot 5 gives 0x20005. k >> 16 gets the
        // record back with its sign.
        return new Integer(key << 16 | slot & 0xffff);
    }

    /**
     * The short stored at (key, slot), or -1 when there is none.
     */
    public final short getShort(short key, short slot) {
        Short value = (Short) shortTable.get(keyOf(key, slot));
        // A stored -1 reads the same as no value.
        return value == null ? -1 : value.shortValue();
    }

    public final void setShort(short key, short slot, short value) {
        shortTable.put(keyOf(key, slot), new Short(value));
    }

    /**
     * The string stored at (key, slot), or null when there is none.
     */
    public final CString getObject(short key, short slot) {
        return (CString) objectTable.get(keyOf(key, slot));
    }

    public final CString getString(short key, short slot) {
        return getObject(key, slot);
    }

    public final void setObject(short key, short slot, CString value) {
        objectTable.put(keyOf(key, slot), new CString(value));
    }

    /**
     * Stores a replacement pair of record 0: the count at short slot 100, the names at object
     * slots 100, 102, ... and each value in the slot after its name. A name already stored gets the
     * new value.
     */
    public final void storePair(CString name, CString value) {
        // Example: count 2 means names at object slots 100 and 102 and values at 101 and 103; a
        // new name goes to 104 and 105, and the count becomes 3. The count is kept in the short
        // table, so it does not clash with object slot 100.
        short count = getShort((short) 0, (short) 100);
        if (count < 0) {
            count = 0;
        }

        int i = 0;
        while (i < count) {
            CString stored = getObject((short) 0, (short) (100 + (i << 1)));
            if (stored != null && stored.contentEquals(name)) {
                break;
            }
            i++;
        }

        // When the name is found, i is its pair and only the value changes; otherwise i equals
        // count and a pair is appended.
        setObject((short) 0, (short) (100 + (i << 1)), name);
        setObject((short) 0, (short) (101 + (i << 1)), value);
        if (i == count) {
            setShort((short) 0, (short) 100, (short) (count + 1));
        }
    }

    /**
     * Copies every short and string of record key from source into this store.
     */
    public final void copyRecord(RecordCache source, short key) {
        Enumeration keys = source.shortTable.keys();
        while (keys.hasMoreElements()) {
            Integer k = (Integer) keys.nextElement();
            // Entries of other records already here stay; matching keys are overwritten.
            if (k.intValue() >> 16 == key) {
                shortTable.put(k, source.shortTable.get(k));
            }
        }

        keys = source.objectTable.keys();
        while (keys.hasMoreElements()) {
            Integer k = (Integer) keys.nextElement();
            if (k.intValue() >> 16 == key) {
                objectTable.put(k, new CString((CString) source.objectTable.get(k)));
            }
        }
    }

    /**
     * Layout: short count, count * (int key, short value), short count, count * (int key, short
     * length, bytes).
     */
    public final void writeTo(ByteStream stream) {
        // Hashtable enumeration order is arbitrary, so two saves of the same data may differ in
        // byte order; readFrom does not depend on it. Sizes and string lengths are cast to short.
        stream.writeShort((short) shortTable.size());
        Enumeration keys = shortTable.keys();
        while (keys.hasMoreElements()) {
            Integer k = (Integer) keys.nextElement();
            stream.writeInt(k.intValue());
            stream.writeShort(((Short) shortTable.get(k)).shortValue());
        }

        stream.writeShort((short) objectTable.size());
        keys = objectTable.keys();
        while (keys.hasMoreElements()) {
            Integer k = (Integer) keys.nextElement();
            stream.writeInt(k.intValue());
            CString text = (CString) objectTable.get(k);
            // Strings are written without their terminator.
            int length = stringLength(text.data);
            stream.writeShort((short) length);
            for (int i = 0; i < length; i++) {
                stream.writeByte(text.data[i]);
            }
        }
    }

    public final void readFrom(ByteStream stream) {
        // Both tables are emptied first, so the stream replaces the whole content.
        shortTable.clear();
        objectTable.clear();
        int count = stream.readShort();
        for (int i = 0; i < count; i++) {
            int k = stream.readInt();
            shortTable.put(new Integer(k), new Short(stream.readShort()));
        }

        count = stream.readShort();
        for (int i = 0; i < count; i++) {
            int k = stream.readInt();
            // One byte more than the stored length; it stays 0 as the terminator.
            byte[] bytes = new byte[stream.readShort() + 1];
            for (int j = 0; j < bytes.length - 1; j++) {
                bytes[j] = stream.readByte();
            }
            objectTable.put(new Integer(k), new CString(bytes));
        }
    }

    /**
     * Appends the chars of s as bytes at buf[pos..] and returns the position after them.
     */
    public static int writeChars(String s, byte[] buf, int pos) {
        int n = s.length();
        for (int i = 0; i < n; i++) {
            buf[pos++] = (byte) s.charAt(i);
        }
        return pos;
    }

    /**
     * Stored text is UTF-8 (as DataOutput.writeUTF writes it); the result is the game's
     * zero-terminated one-byte string, characters above 255 becoming '?'.
     */
    public static byte[] decodeBytes(byte[] raw) {
        int n = stringLength(raw);
        // Decoding never lengthens the text, so n + 1 bytes always suffice.
        byte[] out = new byte[n + 1];
        int length = 0;
        int i = 0;
        while (i < n) {
            int c = raw[i++] & 0xff;
            // A lead byte without enough following bytes is kept as a single character. Example:
            // C3 A9 becomes 0xE9, while E2 82 AC gives 0x20AC, which is above 255 and becomes '?'.
            if (c >= 0xe0 && i + 1 < n) {
                c = (c & 0x0f) << 12 | (raw[i] & 0x3f) << 6 | raw[i + 1] & 0x3f;
                i += 2;
            } else if (c >= 0xc0 && i < n) {
                c = (c & 0x1f) << 6 | raw[i++] & 0x3f;
            }
            out[length++] = (byte) (c > 255 ? 63 : c);
        }
        out[length] = 0;
        return out;
    }

    /**
     * A copy of s without the markup tags &lt;...&gt;.
     */
    public static CString stripTags(CString s) {
        int n = stringLength(s.data);
        byte[] out = new byte[n + 1];
        int length = 0;
        boolean inTag = false;
        for (int i = 0; i < n; i++) {
            byte c = s.data[i];
            // '<' opens a tag; a '>' outside a tag is kept, and an unclosed tag drops the rest of
            // the text.
            if (c == 60) {
                inTag = true;
            } else if (c == 62 && inTag) {
                inTag = false;
            } else if (!inTag) {
                out[length++] = c;
            }
        }
        out[length] = 0;
        return new CString(out);
    }

    /**
     * A copy of s without the '`' characters.
     */
    public static CString stripBackticks(CString s) {
        int n = stringLength(s.data);
        byte[] out = new byte[n + 1];
        int length = 0;
        for (int i = 0; i < n; i++) {
            if (s.data[i] != 96) {
                out[length++] = s.data[i];
            }
        }
        out[length] = 0;
        return new CString(out);
    }

    /**
     * The glyph code of a text byte: line breaks and the markup bytes '`', '<', '>' draw nothing
     * (0); a space that ends a run draws nothing either. Other bytes are their own glyph code.
     */
    public static byte filterChar(byte ch, boolean last) {
        // -1 is the byte 0xFF.
        if (ch == 10 || ch == 13 || ch == 96 || ch == -1) {
            return 0;
        }
        if (last && ch == 32) {
            return 0;
        }
        return ch;
    }

    public static CString[] newStringArray(int n) {
        CString[] strings = new CString[n];
        for (int i = 0; i < n; i++) {
            // Each element is its own empty string, not a shared one.
            strings[i] = new CString('\0');
        }
        return strings;
    }

    /**
     * "m:ts", for example 2:05.
     */
    public static CString buildTimestamp(int minutes, int tens, int ones) {
        // The caller splits the seconds into tens and ones: 2 minutes 5 seconds is (2, 0, 5),
        // giving "2:05".
        CString text = new CString(minutes);
        text.appendBytes(fromChar((byte) 58).data);
        text.appendBytes(new CString(tens).data);
        text.appendBytes(new CString(ones).data);
        return text;
    }

    /**
     * The MIDlet descriptor property key, or an empty string when it is not set.
     */
    public static CString getAppProperty(CString key) {
        String value = Compression.midlet.getAppProperty(toJavaString(key, 0, stringLength(key.data)));
        return value == null ? new CString('\0') : fromString(value);
    }

    /**
     * Draws glyph number glyph of the font strip with its left edge at x (moved by the glyph's
     * x offset unless it is the first glyph of the run) and returns the pen position after it,
     * as LookupTable.evaluate measures it.
     */
    public static short drawGlyph(SpriteFrame font, Canvas2 canvas, int glyph, short x, short y, boolean first) {
        // coords holds 8 values per glyph: 4 is the x offset, 6 the width drawn and advanced, and
        // 7 the height. Example: offset 2, width 6 and x 10 draw a first glyph at 8 and return 16;
        // any other glyph is drawn at 10 and returns 18.
        int offset = glyph << 3;
        if (!first) {
            x += font.coords[offset + 4];
        }
        font.drawFrame(glyph, canvas, (short) (x - font.coords[offset + 4]), y, font.coords[offset + 6], font.coords[offset + 7], false, false, false, false);
        return (short) (x + font.coords[offset + 6]);
    }

    /**
     * Entry index of the text table resId, loaded, read and released again.
     */
    public static CString readRecordString(int resId, int index) {
        AssetHandle handle = Compression.getPanel().load(resId, (short) 11, 0);
        CString text = (CString) handle.asset.nextValue(index);
        releaseHolder(handle);
        return text;
    }

    /**
     * Shared UI font i of the font bank 1212453 (0 normal, 1 header and pressed buttons).
     */
    public static TextMeasurer getFont(int i) {
        AssetHandle handle = Compression.getPanel().load(1212453, (short) 11, 0);
        TextMeasurer font = (TextMeasurer) handle.asset.nextValue(i);
        releaseHolder(handle);
        return font;
    }

    /**
     * The nine-part border frame of the UI skin for state 0 (normal) or 1 (pressed): skin
     * entries 0 and 2 (entries 1 and 3 are their palette loaders, see BattleScreen2.drawFrame).
     */
    public static SpriteFrame loadBorderFrame(int state) {
        return (SpriteFrame) Assets.assets.nextValue(state == 1 ? 2 : 0);
    }

    public static void releaseHolder(AssetHandle h) {
        Compression.getPanel().release(h);
    }

    public static void releaseAll() {
        Compression.getPanel().releaseAll();
    }

    /**
     * The archive index of a content pack: kind, or the pack chosen by setMode when kind is -1.
     */
    public static ArchiveIndex createArchiveIndex(int kind) {
        ArchiveIndex index = new ArchiveIndex();
        index.reader = new StreamReader(new CString(kind < 0 ? currentPack : kind));
        return index;
    }

    /**
     * A bitmap stored as [int length][PNG bytes] at the stream position.
     */
    public static Sprite readBitmap(IntHolder s) {
        return readBitmapWith(s, null);
    }

    /**
     * As readBitmap, with key (a PLTE chunk body and its CRC) replacing the image's palette.
     */
    public static Sprite readBitmapWith(IntHolder s, byte[] key) {
        // The length is a big-endian int (readInt).
        byte[] png = new byte[readInt(s)];
        s.read(png, png.length);
        ImageBox box = new ImageBox();
        box.setImageData(png, key);
        return box;
    }

    private static String storeName(CString path) {
        return toJavaString(path, 0, stringLength(path.data));
    }

    /**
     * Reads (write false) the last record of the record store path, or null; or stores
     * data[0..length) as that record (write true) and returns the stored bytes, or null on failure.
     */
    public static byte[] transferFile(CString store, byte[] data, int length, boolean write) {
        byte[] result = null;
        RecordStore rs = null;
        try {
            // The store is created only when writing; reading a store that does not exist throws
            // and yields null.
            rs = RecordStore.openRecordStore(storeName(store), write);
            // The id before getNextRecordID is taken as the last record; once the store has any
            // record, a write replaces that one rather than adding another.
            int last = rs.getNextRecordID() - 1;
            if (write) {
                if (rs.getNumRecords() > 0) {
                    rs.setRecord(last, data, 0, length);
                } else {
                    rs.addRecord(data, 0, length);
                }
                result = data;
                // A longer buffer is trimmed to the bytes actually stored.
                if (data.length != length) {
                    result = new byte[length];
                    System.arraycopy(data, 0, result, 0, length);
                }
            } else if (rs.getNumRecords() > 0) {
                result = rs.getRecord(last);
            }
        } catch (Exception e) {
            // Any failure gives null; the store is still closed below.
            result = null;
        }

        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }

        return result;
    }

    private static String pagePrefix(CString id) {
        String name = storeName(id);
        // Example: "ep" gives the prefix "/ep_" and the first page "/ep_0".
        return (name.startsWith("/") ? name : "/" + name) + "_";
    }

    /**
     * True when the first page store of content id exists.
     */
    public static boolean existsPath(CString id) {
        String page = pagePrefix(id) + "0";
        String[] stores = RecordStore.listRecordStores();
        if (stores != null) {
            for (int i = 0; i < stores.length; i++) {
                if (stores[i].equals(page)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the header entry (entry 0, stored unpacked) of the stored content id and adds it to
     * list, enabled (an installed episode: the installed list shows it, it can be deleted); false
     * when the content is missing or unreadable.
     */
    public static boolean tryLoadRecord(int id, SortedItemList list) {
        StreamReader reader = new StreamReader(new CString(id));
        try {
            reader.open();
            // Byte 8 holds the offset of the header entry.
            reader.decoder.seek(8);
            int entry = reader.readInt();
            reader.decoder.seek(entry);
            // The entry starts with an int that is skipped, then the data length, one flag byte
            // and the data.
            reader.readInt();
            byte[] data = new byte[reader.readInt()];
            byte[] flag = new byte[1];
            reader.read(flag, 1);
            reader.read(data, data.length);
            IntHolder holder = new IntHolder();
            setStream(data, holder);
            TextSpan installed = new TextSpan(holder);
            installed.enabled = true;
            list.add(installed);
            reader.close();
            return true;
        } catch (Exception e) {
            // The reader is closed on both paths.
            reader.close();
            return false;
        }
    }

    /**
     * Deletes every page store of the resource path.
     */
    public static void deleteStores(CString path) {
        String prefix = pagePrefix(path);
        String[] stores = RecordStore.listRecordStores();
        if (stores != null) {
            for (int i = 0; i < stores.length; i++) {
                // The trailing '_' of the prefix keeps "ep" from matching the pages of "ep1".
                if (stores[i].startsWith(prefix)) {
                    try {
                        // A store that cannot be deleted is left, and the rest are still tried.
                        RecordStore.deleteRecordStore(stores[i]);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Number of shorts and strings the session store holds for record id.
     */
    public static int countEntries(int id) {
        RecordCache map = getStageView().map;
        int count = 0;
        Enumeration keys = map.shortTable.keys();
        while (keys.hasMoreElements()) {
            if (((Integer) keys.nextElement()).intValue() >> 16 == id) {
                count++;
            }
        }
        keys = map.objectTable.keys();
        while (keys.hasMoreElements()) {
            if (((Integer) keys.nextElement()).intValue() >> 16 == id) {
                count++;
            }
        }
        return count;
    }

    /**
     * Selects the content pack whose archive createArchiveIndex opens; the archive indexes and the scene
     * tiles read from the previous pack are dropped, so they are read again from this one.
     */
    public static void setMode(int contentId) {
        currentPack = contentId;
        GameScreen2 game = (GameScreen2) Compression.app.canvasState;
        // A fresh two-slot array drops every archive index of the old pack.
        game.tween.caches = new ArchiveIndex[2];
        game.quests.purge();
    }

    public static void setStream(byte[] data, IntHolder s) {
        s.data = data;
        s.position = 0;
    }

    /**
     * Big-endian, like Compression.readShort.
     */
    public static int readInt(IntHolder s) {
        byte[] b = new byte[4];
        s.read(b, 4);
        // Example: bytes 00 01 02 03 give 66051.
        return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | b[3] & 0xff;
    }

    public static void writeInt(int v, IntHolder s) {
        // The high half goes first, so the bytes are big-endian like readInt.
        Compression.writeShort((short) (v >> 16), s);
        Compression.writeShort((short) v, s);
    }

    /**
     * Skips one block of a 2-byte big-endian length and that many bytes.
     */
    public static void skip(IntHolder s) {
        // The length is read unsigned: FF FF skips 65535 bytes.
        int length = Compression.readShort(s) & 0xffff;
        s.position += length;
    }

    /**
     * CRC-32 of data[4 .. 4 + length), the bytes after the stored checksum.
     */
    public static long checksum(byte[] data, int length) {
        // 0xEDB88320 is the reflected CRC-32 polynomial of zip and PNG; the table is built once,
        // on first use.
        if (crcTable == null) {
            int[] table = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xedb88320 ^ c >>> 1 : c >>> 1;
                }
                table[n] = c;
            }
            crcTable = table;
        }

        int crc = -1;
        // The first 4 bytes hold the stored checksum and are left out.
        for (int i = 4; i < 4 + length; i++) {
            crc = crcTable[(crc ^ data[i]) & 0xff] ^ crc >>> 8;
        }
        // Masked to 32 bits, so the result is never negative.
        return (long) ~crc & 0xffffffffL;
    }

    /**
     * Canonical Huffman decoding table (RFC 1951 3.2.2) of count code lengths: [0..15] the number of
     * codes of each length ([0] unused), then the symbols ordered by code from index 16.
     */
    public static short[] buildHuffman(byte[] codeLengths, int count) {
        short[] table = new short[16 + count];
        for (int i = 0; i < count; i++) {
            // Zero lengths are counted in table[0] too, which is cleared next.
            table[codeLengths[i]]++;
        }
        table[0] = 0;

        short[] offsets = new short[16];
        // offsets[len] is the position, among the symbols that have a code, of the first code of
        // length len.
        for (int len = 1; len < 15; len++) {
            offsets[len + 1] = (short) (offsets[len] + table[len]);
        }

        for (int i = 0; i < count; i++) {
            if (codeLengths[i] != 0) {
                // Symbols of equal length keep their numeric order, as canonical codes require.
                // Example: lengths A 2, B 1, C 3 and D 3 give counts 1, 1 and 2 and the symbols B,
                // A, C, D from index 16, which are the codes 0, 10, 110 and 111.
                table[16 + offsets[codeLengths[i]]++] = (short) i;
            }
        }
        return table;
    }

    private static FrameSprite borderPart(Container target, SpriteFrame frame, int part, int x, int y, int w, int h, boolean stretchX, boolean stretchY) {
        FrameSprite sprite = new FrameSprite();
        sprite.frame = frame;
        sprite.suspended = stretchX;
        sprite.disabled = stretchY;
        sprite.setFrame(part);
        if (stretchX || stretchY) {
            sprite.setSize((short) w, (short) h);
        }
        sprite.setPosition((short) x, (short) y);
        sprite.setParent(target);
        return sprite;
    }

    /**
     * Adds the nine parts of the border frame around (x, y, w, h): part i is frame i and child i, row
     * by row (0-2 top, 3 left, 4 centre, 5 right, 6-8 bottom), as BattleScreen2.setContentHeight
     * reads them; the middle column stretches in width, the middle row in height. The target takes the
     * border's size (BattleScreen2.setContentHeight and ConfirmPanel read the height).
     */
    public static void buildBorder(Container target, SpriteFrame frame, short x, short y, short w, short h) {
        target.setSize(w, h);
        int left = frame.getRight(0);
        int right = frame.getRight(2);
        int top = frame.getBottom(0);
        int bottom = frame.getBottom(6);
        for (int part = 0; part < 9; part++) {
            int col = part % 3;
            int row = part / 3;
            // Example: w 100 with left 8 and right 8 puts the middle column at x + 8, 84 wide, and
            // the right column at x + 92.
            int px = col == 0 ? x : col == 1 ? x + left : x + w - right;
            int pw = col == 0 ? left : col == 1 ? w - left - right : right;
            int py = row == 0 ? y : row == 1 ? y + top : y + h - bottom;
            int ph = row == 0 ? top : row == 1 ? h - top - bottom : bottom;
            borderPart(target, frame, part, px, py, pw, ph, col == 1, row == 1);
        }
    }

    /**
     * Adds two arrow buttons of w x h to parent (up/down when vertical, else left/right), each with
     * its arrow sprite as child 0 and carrying codeA and codeB as their codes.
     */
    public static void buildTwoPanels(Container parent, boolean vertical, int w, int h, int codeA, int codeB) {
        // Frames 0 and 1 of the arrow sheet go to the first and second button.
        SpriteFrame arrows = (SpriteFrame) Assets.assets.nextValue(vertical ? 27 : 29);
        for (int i = 0; i < 2; i++) {
            ToggleButton button = new ToggleButton();
            button.command = (short) (i == 0 ? codeA : codeB);
            button.setSize((short) w, (short) h);
            FrameSprite sprite = new FrameSprite();
            sprite.frame = arrows;
            sprite.setFrame(i);
            sprite.setParent(button);
            button.setParent(parent);
            button.setEnabled(true);
        }
    }

    /**
     * A new text cell attached to parent; width 0 gives the cell the text's own width.
     */
    public static Cell newCell(CString text, TextMeasurer font, Container parent, boolean wrap, byte align, short width) {
        Cell cell = new Cell();
        cell.setFont(font);
        cell.setWrap(wrap);
        cell.align = align;
        if (width == 0) {
            width = (short) font.measureWhole(text);
        }
        cell.setSize(width, (short) 0);
        cell.setText(text, true);
        fitHeight(cell);
        cell.setParent(parent);
        return cell;
    }

    /**
     * An unwrapped cell is as high as its lines; a wrapped one has set its height itself.
     */
    private static void fitHeight(Cell cell) {
        if (!cell.wrap) {
            // metrics[1] is the line height: 3 lines of 12 pixels give 36.
            cell.setSize(cell.width, (short) (cell.lineCount * ((LookupTable) cell.font.fontMetrics).metrics[1]));
        }
    }

    /**
     * Sets up an existing text cell: font, style, wrapping, width and text.
     */
    public static void configureScreenShort(Cell cell, CString text, TextMeasurer font, int style, boolean wrap, short maxWidth) {
        cell.setFont(font);
        cell.setStyle(style);
        cell.setWrap(wrap);
        cell.setSize(maxWidth, cell.height);
        cell.setText(text, true);
        fitHeight(cell);
    }

    /**
     * As configureScreenShort with the alignment align, and lineHeight pixels for each line.
     */
    public static void configureScreen(Cell cell, CString text, TextMeasurer font, int style, boolean wrap, byte align, short maxWidth, short lineHeight) {
        cell.align = align;
        configureScreenShort(cell, text, font, style, wrap, maxWidth);
        // This overrides the height fitHeight set, for wrapped cells too.
        cell.setSize(cell.width, (short) (lineHeight * cell.lineCount));
    }

    public static void insertAt(ItemList list, Drag item, int index) {
        // index must lie in 0..count. A full array grows to count + 4.
        if (list.items == null || list.count >= list.items.length) {
            Drag[] grown = new Drag[list.count + 4];
            for (int i = 0; i < list.count; i++) {
                grown[i] = list.items[i];
            }
            list.items = grown;
        }

        // Rows are shifted from the end backwards, so none is overwritten.
        for (int i = list.count; i > index; i--) {
            list.items[i] = list.items[i - 1];
        }
        list.items[index] = item;
        list.count++;
        item.setParent(list);
    }

    /**
     * A negative or too large index removes nothing.
     */
    public static void removeAt(ItemList list, int index) {
        if (index < 0 || index >= list.count) {
            return;
        }

        list.items[index].setParent(null);
        for (int i = index; i < list.count - 1; i++) {
            list.items[i] = list.items[i + 1];
        }
        list.count--;
        // The freed slot is cleared so it keeps no reference.
        list.items[list.count] = null;
    }

    /**
     * Stacks the items from the top of the list, each then laid out by its screen (event -128, as
     * Widget.dispatchEvent lays a text row out when its focus changes), sizes the list's viewport
     * (attachedMenu) to them, leaving the 15-pixel footer row, and focuses item selected.
     */
    public static void layoutGroup(ItemList list, int selected) {
        short y = 0;
        for (int i = 0; i < list.count; i++) {
            Drag item = list.items[i];
            item.setPosition(item.x, y);
            item.post(item, -128, 0);
            y += item.height;
        }
        if (list.attachedMenu != null) {
            // Example: a list 200 high with rows 250 high in all gets a 185-pixel viewport.
            list.attachedMenu.setSize(list.width, (short) (y < list.height - 15 ? y : list.height - 15));
        }
        // An empty list keeps its cursor.
        if (list.count > 0) {
            list.setSelected(selected);
        }
    }

    public static void layoutRow(ItemList list) {
        layoutGroup(list, list.cursor);
    }

    /**
     * Builds a text button: child 0 the normal box, 1 the pressed box, 2 the scroller holding the
     * caption cell, 3 a hidden marker; style is the button's code.
     */
    public static void buildTextButton(ToggleButton entry, CString caption, int style) {
        // The child order is fixed: stopCaption and rewindCaption take child 2 as the scroller,
        // and isBuiltButton counts four children.
        new Container().setParent(entry);
        new Container().setParent(entry);
        ScrollEffect scroller = new ScrollEffect();
        Cell label = new Cell();
        label.setFont(getFont(0));
        label.setText(caption, true);
        label.setParent(scroller);
        scroller.setParent(entry);
        Container marker = new Container();
        marker.setVisible(false);
        marker.setParent(entry);
        entry.command = (short) style;
    }

    /**
     * Attaches child to row at (x, y); a negative x counts from the row's right edge.
     */
    public static void attachAt(ToggleButton row, Drag child, int x, int y) {
        child.setParent(row);
        // Example: x -20 on a row 100 wide puts the child at 80.
        child.setPosition((short) (x < 0 ? row.width + x : x), (short) y);
    }

    /**
     * Stops the caption scroller of a built text button before the list is cleared.
     */
    public static void stopCaption(ToggleButton item) {
        if (item.getChildCount() >= 4) {
            ScrollEffect scroller = (ScrollEffect) item.getChild(2);
            scroller.phase = 0;
            scroller.unregister();
        }
    }

    /**
     * True for a text button that buildTextButton has built and that is attached.
     */
    public static boolean isBuiltButton(ToggleButton b) {
        return b.getChildCount() >= 4 && b.parent != null;
    }

    /**
     * Stops and rewinds the caption scroller of a released button.
     */
    public static void rewindCaption(ToggleButton b) {
        // b must have been built by buildTextButton, since child 2 is cast without a check.
        ScrollEffect scroller = (ScrollEffect) b.getChild(2);
        scroller.phase = 0;
        scroller.unregister();
        scroller.reset();
    }

    /**
     * The screen for navigation command code, or null when the code has none. The stack of the
     * first start (-86) is -16 main menu, -3 sound prompt and -14 splash on top. The main menu is a
     * data screen: its rows are buttons whose command field holds the command they post.
     */
    public static Widget createScreen(int code) {
        switch (code) {
            case -18:
            case 59:
                return new BattleScreen();
            case -16:
                return new Widget(code, MAIN_MENU_ID);
            case -24:
                return new ControlScreen(code);
            case -14:
            case 2:
                return new MenuScreen5();
            case -3:
            case 8:
                return new StatusBar();
            case 4:
            case 15:
                return new MainScreen();
            case 16:
                return new ManifestBuilderScreen();
            case 47:
            case 55:
                return new MenuScreen4();
            case 32:
            case 56:
                return new ShopScreen2();
            case 57:
                return new ListScreen();
            case 30:
            case 58:
                return new StorageTestScreen();
            case 43:
                return new ListScreen3(14);
            case 54:
                return new ListScreen3(code);
            case 49:
                return new ListScreen3(54);
            case -29:
                return new LabelWidget(code, -81, -80, 12);
            case 19:
                return new LabelWidget(code, -80, -74, 13);
            case 60:
                KeyMapper shop = ((GameScreen2) Compression.app.canvasState).shop;
                return new ProfileScreen(code, 10 + shop.status, shop.resolveCode());
            case 22:
            case 23:
                return new SaveSlotScreen();
            default:
                return null;
        }
    }

    /**
     * An empty keyframe track of keyCount keys with two 2-byte channels (see Compression.readRow).
     */
    public static short[] makeShortArray(short keyCount) {
        // The length is 8 + 3 * keyCount: 4 keys give 20 entries.
        short[] track = new short[8 + keyCount + 2 * keyCount];
        track[0] = keyCount;
        track[1] = 2;
        track[2] = 2;
        track[7] = -1;
        return track;
    }

    public static short[] makeShortArray3(int r, int g, int b) {
        return new short[]{(short) r, (short) g, (short) b};
    }

    public static short[] makeShortArray4(short x, short y, short w, short h) {
        return new short[]{x, y, w, h};
    }

    public static short[] makeShortPair(short a, short b) {
        return new short[]{a, b};
    }

    public static int packInts(int a, int b, int c, int d) {
        // Example: 1, 2, 3, 4 give 31810; large values wrap around, and different inputs can give
        // the same result.
        return ((a * 31 + b) * 31 + c) * 31 + d;
    }

    /**
     * Offset {x, y} that centres unit in cell #cell of the 3 x 3 board of the running mission,
     * relative to the cell's position.
     */
    public static short[] computeOffsets(Drag unit, short cell) {
        Container c = getLayout().mission.map.cells[cell];
        // Integer division: a 25-pixel unit in a 40-pixel cell gets offset 7.
        return makeShortPair((short) ((c.width - unit.width) / 2), (short) ((c.height - unit.height) / 2));
    }

    /**
     * Size {width, height} of unit on the board: its own size, or for an unsized text cell the
     * size of its text.
     */
    public static short[] computeBaseOffsets(Drag unit, short cell) {
        if (unit.width == 0 && unit instanceof Cell) {
            Cell label = (Cell) unit;
            return makeShortPair((short) label.font.measureWhole(label.text), (short) ((LookupTable) label.font.fontMetrics).metrics[1]);
        }
        return makeShortPair(unit.width, unit.height);
    }

    public static short[] toShorts(short[] a) {
        short[] copy = new short[a.length];
        System.arraycopy(a, 0, copy, 0, a.length);
        return copy;
    }

    /**
     * A non-negative random int; alt draws from a second generator.
     */
    public static int nextRandom(boolean alt) {
        // >>> 1 clears the sign bit, giving 0 to 2147483647.
        return (alt ? altRandom : random).nextInt() >>> 1;
    }

    /**
     * Duration in ms of a unit's placement job in the given state; the same table as
     * Compression.jobDuration.
     */
    public static int jobDuration(byte state) {
        return Compression.jobDuration(state);
    }

    /**
     * Horizontal mirror: transform mode (bits 16..18) 2 or 3.
     */
    public static boolean isMirroredX(int flags) {
        int mode = flags & 0x70000;
        // 131072 and 196608 are 2 << 16 and 3 << 16.
        return mode == 131072 || mode == 196608;
    }

    /**
     * Game key index 0..30 of a Canvas key code: 1-4 up, down, left, right; 5 and 6 the soft keys;
     * 11 and 12 volume up and down (# and *); 13 fire; 14 clear; 17..26 the keys 0..9; 0 for none.
     */
    public static int keyToGameAction(int keyCode) {
        // Digits are matched first, so keys 2, 4, 5, 6 and 8 stay digits even where getGameAction
        // maps them to directions or fire.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return 17 + keyCode - Canvas.KEY_NUM0;
        }

        switch (keyCode) {
            case Canvas.KEY_POUND:
                return 11;
            case Canvas.KEY_STAR:
                return 12;
            case -6:
            case -21:
                return 5;
            case -7:
            case -22:
                return 6;
            case -8:
                return 14;
            default:
                break;
        }

        int action = 0;
        try {
            // getGameAction throws for a key code the device does not know; such a key maps to 0.
            action = Compression.canvas.getGameAction(keyCode);
        } catch (Exception e) {
        }

        switch (action) {
            case Canvas.UP:
                return 1;
            case Canvas.DOWN:
                return 2;
            case Canvas.LEFT:
                return 3;
            case Canvas.RIGHT:
                return 4;
            case Canvas.FIRE:
                return 13;
            default:
                return 0;
        }
    }

    /**
     * Keys 18..26 select a board cell.
     */
    public static boolean isSpecialKey(int key) {
        return Compression.mapSlot(key) != -1;
    }

    /**
     * The request URL: the descriptor's Server-URL property, then the mode, the player id
     * (slots2[0]) and the three values of the request.
     */
    public static CString buildServerRequest(byte mode, int x, int y, int z) {
        CString url = getAppProperty(fromString("Server-URL"));
        int uid = ((GameScreen2) Compression.app.canvasState).slots2[0];
        // The values are appended as decimal text.
        url.appendBytes(toBytes("?mode=" + mode + "&uid=" + uid + "&x=" + x + "&y=" + y + "&z=" + z));
        return url;
    }

    /**
     * The script controller of the game scene.
     */
    public static GameSession getStageView() {
        return ((GameScreen2) Compression.app.canvasState).session;
    }

    /**
     * The mission controller, created on first use.
     */
    public static MissionScreen getLayout() {
        if (layout == null) {
            layout = new MissionScreen();
        }
        return layout;
    }

    public static ObjectManager getPanel() {
        return ((GameScreen2) Compression.app.canvasState).viewPool;
    }

    /**
     * The 26 switchable animators (cheats), built by the application's ConfigInitializer.
     */
    public static Animator[] getAnimators() {
        return Compression.app.cheats.animators;
    }

    /**
     * Best value per level, saved with the progress.
     */
    public static ShortMap getShortTableHolder() {
        if (shortTableHolder == null) {
            shortTableHolder = new ShortMap(80);
        }
        return shortTableHolder;
    }

    /**
     * The busy overlay; its asset is loaded on first use.
     */
    public static ToggleHandler getToggleHandler() {
        if (toggleHandler == null) {
            toggleHandler = new ToggleHandler();
            toggleHandler.view = Compression.getPanel().load(OVERLAY_ID, (short) 11, 0);
        }
        return toggleHandler;
    }

    /**
     * The input lock of the script player: the busy overlay.
     */
    public static ToggleHandler getInputLock() {
        return getToggleHandler();
    }

    public static ToggleHandler getAnchor() {
        return getToggleHandler();
    }

    public static ToggleHandler getController() {
        return getToggleHandler();
    }

    /**
     * The audio controller, created on first use (its constructor registers it).
     */
    public static AudioController getAudioController() {
        if (Compression.app.audio == null) {
            new AudioController();
        }
        return Compression.app.audio;
    }

    public static Object getSoundBank() {
        return Compression.app.soundBank;
    }

    /**
     * The game's sound player, released at exit.
     */
    public static SoundPlayer3 getSoundPlayer() {
        return ((GameScreen2) Compression.app.canvasState).sound;
    }

    /**
     * Marks the whole game scene for redrawing.
     */
    public static void refresh() {
        Compression.app.canvasState.invalidate();
    }
}
