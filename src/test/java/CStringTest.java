/*
 * Checks CString's byte-string operations: number formatting, appending, clamped substrings,
 * replacement, search, insert and remove, and Latin-1 upper-casing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CStringTest {
    private static String text(CString s) {
        // Decodes only the bytes before the terminator that stringLength finds.
        return RecordCache.toJavaString(s, 0, RecordCache.stringLength(s.data));
    }

    @Test
    public void numbersBecomeDecimalText() {
        assertEquals("-407", text(new CString(-407)));
        assertEquals("0", text(new CString(0)));
    }

    @Test
    public void appendGrowsAndKeepsTheTerminator() {
        CString s = new CString("abc");
        s.appendBytes(new CString("defghijklmnopqrstuvwxyz").data);
        assertEquals("abcdefghijklmnopqrstuvwxyz", text(s));
        assertEquals("abcdefghijklmnopqrstuvwxyz!", text(s.concat(new CString("!"))));
    }

    @Test
    public void substringClampsLengthAndStart() {
        CString s = new CString("window");
        // From start 2 of "window", both a length of -1 and a length of 99 run to the end.
        assertEquals("ndow", text(s.substring(2, -1)));
        assertEquals("ndow", text(s.substring(2, 99)));
        assertEquals("nd", text(s.substring(2, 2)));
        // A start equal to the length, 6, gives an empty string.
        assertTrue(s.substring(6, 1).isEmpty());
    }

    @Test
    public void replaceAllDoesNotRescanTheReplacement() {
        CString s = new CString("a%b%c");
        // Each "%" becomes "%%" exactly once; if the inserted text were searched again, the string
        // would keep growing.
        s.replaceAll(new CString("%"), new CString("%%"));
        assertEquals("a%%b%%c", text(s));
        s.replaceAll(new CString("%%"), new CString("-"));
        assertEquals("a-b-c", text(s));
    }

    @Test
    public void searchInsertAndRemove() {
        CString s = new CString("hello");
        assertEquals(2, s.indexOfFrom(new CString("ll"), 0));
        assertEquals(-1, s.indexOfFrom(new CString("ll"), 3));
        assertEquals(4, s.indexOfByte((byte) 'o', 0));
        s.insert(0, (byte) '>');
        // After the insert the text is ">hello"; remove(1, 2) drops "he", which leaves ">llo".
        s.remove(1, 2);
        assertEquals(">llo", text(s));
    }

    @Test
    public void upperCaseCoversLatin1Letters() {
        CString s = new CString("a\u00e9\u00f8z");
        // é and ø are lower-case Latin-1 letters, so they become É and Ø, the same as ASCII
        // letters do.
        s.toUpperCase();
        assertEquals("A\u00c9\u00d8Z", text(s));
        assertTrue(s.equals(new CString("A\u00c9\u00d8Z")));
    }
}
