/**
 * The content screens' layouts (Widget records as ScreenData.widget writes them: value 0 content,
 * value 1 soft-key bar, values 2.. texts): catalogue fetch (MenuScreen4), catalogue browser
 * (ShopScreen2), episode detail (ListScreen3), download (StorageTestScreen), installed list (ListScreen).
 * Sound data: the battle sound bank 163845 (SoundPlayer3's tertiary bank, events 2..11 -> clips 0..9). Each clip is an ObjectReader type 83 value: [int format 0 = audio/x-wav]
 * [int length][bytes]. The clips are placeholders: a short silent WAV.
 */
public class NetsaveData {
    public static final int SOUND_BANK = 163845;
    public static final int CLIPS = 10;

    public static final int FETCH = 983070;
    public static final int BROWSER = 1015839;
    public static final int DETAIL = 753687;
    public static final int DOWNLOAD = 1048608;
    public static final int INSTALLED = 1081377;
    /**
     * SaveSlotScreen (ItemScreen, kind 22): value 0 content, value 1 the soft-key bar (children 3/4 soft
     * keys), which also holds the ItemList of rows ItemScreen looks for; values 2/3 the title and cursor
     * tracks (empty Lists); values 4..7 the built-in episodes' titles and descriptions.
     */
    public static final int STORY_MENU = 688149;
    static final String[] ROWS = {"CONTINUE", "GET EPISODES"};
    /**
     * Row modes (18 = the continue row, dropped while save slot 3 is empty; 6 = a row whose child 0 is a
     * FrameSprite of 3 frames: normal, selected or focused (a colour of its own), disabled) and the
     * commands they post. Every row's child 0 is that FrameSprite (Compression.clearItems resets it when
     * the screen is left).
     */
    static final int[] ROW_MODES = {18, 6};
    static final int[] ROW_COMMANDS = {-81, 53};
    /** BoardScreen's row marks (value 0: a SpriteFrame of 4 marks, frame = the row's level, 3 = new). */
    public static final int MARKS = 491535;

    public static void write() {
        ScreenData.widget(FETCH, null, 0x102030, new String[] {"Fetching the catalogue..."});
        ScreenData.widget(BROWSER, null, 0x102030, new String[0]);
        ScreenData.widget(DETAIL, null, 0x102030, new String[0]);
        ScreenData.widget(DOWNLOAD, null, 0x102030, new String[] {"Downloading..."});
        ScreenData.widget(INSTALLED, null, 0x102030, new String[] {"Installed episodes"});
        storyMenu();
        // Four 12 x 12 frames side by side need an image 4 * 12 = 48 pixels wide.
        MakeData.record(MARKS).item().frame(ResourceData.strip(4, 12, 12), MakeData.Image.blank(48, 12, 0xE0C040, 255));
        MakeData.Rec r = MakeData.record(SOUND_BANK);
        // 800 samples at 8000 Hz last a tenth of a second; the array is 44 + 800 = 844 bytes.
        byte[] wav = silentWav(800);
        for (int i = 0; i < CLIPS; i++) {
            // All ten clips share one array, so events 2..11 each find a clip in slots 0..9.
            r.item().obj(83).i(0).i(wav.length).raw(wav);
        }
    }

    static void storyMenu() {
        MakeData.Rec r = MakeData.record(STORY_MENU).dep(ResourceData.FONTS);
        int n = ROWS.length;
        r.item().container(0, 0, 240, 320, false, 2);
        r.container(0, 0, 240, 296, true, 2);
        r.background(0, 0, 240, 296, 0x102030);
        r.cell(20, 40, 200, 20).parent(ResourceData.FONTS, 20).cellText("STORIES", false, 1);
        r.container(0, 0, 240, 320, false, 6);
        // The bar's index is kept so value 1 can own the same container once value 0 is complete.
        int bar = r.last;
        r.background(0, 296, 240, 24, 0x000000);
        r.container(0, 0, 0, 0, false, 0);
        r.container(0, 0, 0, 0, false, 0);
        softKey(r, 4);
        softKey(r, 196);
        r.itemList(40, 100, 160, 8 * 24, n); // room for the rows ItemScreen adds per primaryList entry
        int[] rows = new int[n];
        for (int i = 0; i < n; i++) {
            // Rows are 24 pixels tall at a 26-pixel pitch, which leaves a 2-pixel gap, so row 1
            // starts at y 26.
            r.button(0, i * 26, 160, 24, 2);
            rows[i] = r.last;
            r.frameSprite(0, 0, 160, 24).nul().spriteFlags(0)
                .frame(ResourceData.strip(3, 160, 24), MakeData.Image.strip(160, 24, new int[]{0x404040, 0x4060A0, 0x404040})).i(0);
            r.cell(0, 4, 160, 16).parent(ResourceData.FONTS, 20).cellText(ROWS[i], false, 1);
            // ROW_MODES and ROW_COMMANDS are read with the same index as ROWS, so the three arrays
            // must keep one length.
            r.nul().buttonEnd(true, ROW_MODES[i], ROW_COMMANDS[i]);
        }
        r.itemRows(true, n);
        for (int i = 0; i < n; i++) {
            r.own(rows[i]);
        }
        r.item().own(bar);
        r.item().obj(85).i(0).i(0).c(0);
        r.item().obj(85).i(0).i(0).c(0);
        r.item().str("The Night Train");
        r.item().str("A quiet town and a stranger on the platform.");
        r.item().str("The Harbour");
        r.item().str("A busy day among the boats.");
    }

    /** As ScreenData.softKey, at the bottom of the full-screen bar container. */
    static void softKey(MakeData.Rec r, int x) {
        r.button(x, 298, 40, 20, 1);
        r.frameSprite(0, 0, 40, 20).nul().spriteFlags(0)
            .frame(ResourceData.strip(6, 40, 20), MakeData.Image.blank(240, 20, 0x606060, 255)).i(0);
        r.nul().buttonEnd(true, 0, 0);
    }

    /** 8 kHz, 8-bit mono PCM of n samples of silence (0x80). */
    public static byte[] silentWav(int n) {
        byte[] w = new byte[44 + n];
        put(w, 0, "RIFF");
        // The RIFF size counts everything after its own 8-byte header: 44 + n - 8 = 36 + n.
        le32(w, 4, 36 + n);
        put(w, 8, "WAVE");
        put(w, 12, "fmt ");
        le32(w, 16, 16);
        // Only low bytes are set here (format 1 PCM, 1 channel, block align 1, 8 bits); the new
        // array already holds the zero high bytes.
        w[20] = 1;
        w[22] = 1;
        le32(w, 24, 8000);
        le32(w, 28, 8000);
        w[32] = 1;
        w[34] = 8;
        put(w, 36, "data");
        le32(w, 40, n);
        for (int i = 0; i < n; i++) {
            // 8-bit WAV samples are unsigned, so 0x80 is the midpoint, which is silence.
            w[44 + i] = (byte) 0x80;
        }
        return w;
    }

    static void put(byte[] w, int at, String s) {
        for (int i = 0; i < 4; i++) {
            // This copies exactly four chars and cuts each to one byte, so s must be ASCII and at
            // least four chars long.
            w[at + i] = (byte) s.charAt(i);
        }
    }

    static void le32(byte[] w, int at, int v) {
        for (int i = 0; i < 4; i++) {
            // Little-endian: 8000 (0x1F40) is written as 40 1F 00 00.
            w[at + i] = (byte) (v >> (8 * i));
        }
    }
}
