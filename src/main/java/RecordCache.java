/**
 * Static helpers shared by the whole game: the data lock, byte strings and the conversions
 * between them and Java strings.
 */
public final class RecordCache {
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
        System.arraycopy(src, srcPos, dst, dstPos, len);
    }

    /**
     * Index of the zero-terminated pattern in the zero-terminated text, searching from from, or -1.
     */
    public static int indexOfBytes(byte[] text, byte[] pattern, int from) {
        int textLength = stringLength(text);
        int patternLength = stringLength(pattern);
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
            chars[i] = (char) (s.data[start + i] & 255);
        }
        return new String(chars);
    }
}
