/**
 * The shared assets the start needs: the font bank, the UI skin, the unit sheet and the common text
 * tables. Art is a blank placeholder (one-colour boxes).
 */
public class ResourceData {
    public static final int FONTS = 1212453;
    public static final int SKIN = 98307;
    public static final int SHEET = 131076;
    public static final int OVERLAY = 196614;
    /** The scene's sound banks (SoundPlayer3: primary for event 0 and 12+, secondary for event 1), loaded by GameScreen2. */
    public static final int SOUND_PRIMARY = 262152;
    public static final int SOUND_SECONDARY = 393228;

    public static void write() {
        fonts();
        skin();
        sheet();
        overlay();
        texts();
        sounds();
    }

    /** One clip each (an ObjectReader type 83 value as in NetsaveData's bank 163845): a short silent WAV. */
    static void sounds() {
        byte[] wav = NetsaveData.silentWav(800);
        // Each bank holds a single clip, and both use the same 844-byte array.
        MakeData.record(SOUND_PRIMARY).item().obj(83).i(0).i(wav.length).raw(wav);
        MakeData.record(SOUND_SECONDARY).item().obj(83).i(0).i(wav.length).raw(wav);
    }

    /** A 9-part border (3 x 3 frames of t x t pixels): frame i at (i % 3, i / 3). */
    public static int[] border(int t) {
        // Eight ints per frame: x, y, width and height at 0..3, slots 4 and 5 left 0, then width
        // and height again at 6 and 7.
        int[] c = new int[9 * 8];
        for (int i = 0; i < 9; i++) {
            // Frames run left to right, then down, so with t = 4 frame 5 sits at (8, 4).
            c[i * 8] = i % 3 * t;
            c[i * 8 + 1] = i / 3 * t;
            c[i * 8 + 2] = t;
            c[i * 8 + 3] = t;
            c[i * 8 + 6] = t;
            c[i * 8 + 7] = t;
        }
        return c;
    }

    /** n frames of w x h side by side. */
    public static int[] strip(int n, int w, int h) {
        int[] c = new int[n * 8];
        for (int i = 0; i < n; i++) {
            // Frames sit side by side at y 0, so the image must be n * w wide: strip(6, 40, 20)
            // needs 240.
            c[i * 8] = i * w;
            c[i * 8 + 2] = w;
            c[i * 8 + 3] = h;
            c[i * 8 + 6] = w;
            c[i * 8 + 7] = h;
        }
        return c;
    }

    /**
     * 1212453: every entry is a TextMeasurer (0 normal, 2 text areas, 5/9/10 other text areas, 15-18 item
     * labels, 20 headers, button faces by state); all share one white font of printable ASCII, except 2
     * (also the story choice's rows, MenuScreen.loadFont, which are light), whose glyphs have a dark rim,
     * and 3/4 (the choice's focused row), which are dark.
     */
    static void fonts() {
        MakeData.Rec r = MakeData.record(FONTS);
        r.item().font(32, 126, 6, 10, 0xFFFFFF);
        int dark = 0;
        // Entries 1..24, for 25 in all; the screens read entries such as 15-18 and 20 by index, so
        // none may be left out.
        for (int i = 1; i < 25; i++) {
            if (i == 2) {
                r.item().font(32, 126, 6, 10, 0xFFFFFF, 0x202040);
            } else if (i == 3) {
                // This is read just before entry 3's font is written, so that entry 4 can own the
                // same dark font.
                dark = r.slots;
                r.item().font(32, 126, 6, 10, 0x202060);
            } else {
                r.item().own(i == 4 ? dark : 0);
            }
        }
    }

    /**
     * 98307, the UI skin. 0/2/4/5/8 are 9-part borders whose images are ResourceLoaders; 1, 3 and 9 are
     * those loaders of 0, 2 and 8 (recoloured by BattleScreen2.drawFrame / StageScreen with the palettes
     * 15-23); 2 is also the focused text row's border (RecordCache.loadBorderFrame(1)), in a colour of its own;
     * 6 and 26 navigator sprites; 7 a panel button; 10 a background; 27/29 arrow pairs (vertical,
     * horizontal).
     */
    static void skin() {
        MakeData.Rec r = MakeData.record(SKIN);
        int[] grey = {0x808080};
        MakeData.Image box = MakeData.Image.blank(12, 12, 0x808080, 255);
        MakeData.Image focused = MakeData.Image.blank(12, 12, 0x404080, 255);
        // Filled at 1, 3 and 9 (i + 1 for borders 0, 2 and 8) and read back by those entries, so
        // each border must be written before its loader entry.
        int[] loaders = new int[10];
        // Entries 0..10; the switch has a case for every one of the eleven.
        for (int i = 0; i <= 10; i++) {
            r.item();
            switch (i) {
                case 0:
                case 2:
                case 8:
                    r.frameRecoloured(border(4), i == 2 ? focused : box, i == 2 ? new int[]{0x404080} : grey);
                    loaders[i + 1] = r.loader;
                    break;
                case 1:
                case 3:
                case 9:
                    r.own(loaders[i]);
                    break;
                case 4:
                case 5:
                    r.frame(border(4), box);
                    break;
                case 6:
                    r.frameSprite(0, 0, 8, 8).nul().spriteFlags(0).frame(strip(2, 8, 8), MakeData.Image.blank(16, 8, 0xC0C0C0, 255)).i(0);
                    break;
                case 7:
                    r.button(0, 0, 200, 24, 0).nul().buttonEnd(true, 0, 0);
                    break;
                case 10:
                    r.background(0, 0, 240, 320, 0x202040);
                    break;
            }
        }
        // Entries 11..29; 11-14, 24, 25 and 28 are null so that the later entries keep their
        // indexes.
        for (int i = 11; i <= 29; i++) {
            r.item();
            if (i >= 15 && i <= 23) {
                // palettes for the recolourable borders: one colour each, like their images
                r.palette(new int[]{i < 18 ? 0x404080 : 0x8080C0});
            } else if (i == 26) {
                r.frameSprite(0, 0, 8, 8).nul().spriteFlags(0).frame(strip(2, 8, 8), MakeData.Image.blank(16, 8, 0xC0C0C0, 255)).i(0);
            } else if (i == 27) {
                // Two 10 x 8 frames in a 20 x 8 image; entry 29 is the same pair turned, two 8 x
                // 10 frames in a 16 x 10 image.
                r.frame(strip(2, 10, 8), MakeData.Image.blank(20, 8, 0xE0E0E0, 255));
            } else if (i == 29) {
                r.frame(strip(2, 8, 10), MakeData.Image.blank(16, 10, 0xE0E0E0, 255));
            } else {
                r.nul();
            }
        }
    }

    /**
     * 131076, the unit sheet: 4/5/7/9 frames (menu arrows, 3 frames each; 4 is also the choice-menu box), 24 the unit frames (a ResourceLoader image
     * recoloured with palette 28 or 29), 30-32 keyframe tracks for the unit moves.
     */
    static void sheet() {
        MakeData.Rec r = MakeData.record(SHEET);
        // 33 entries, 0..32; the null ones hold the places of the others.
        for (int i = 0; i <= 32; i++) {
            r.item();
            if (i == 4 || i == 5 || i == 7 || i == 9) {
                // 4 is also the 3-part box of the choice menu (left, stretched middle, right)
                r.frame(strip(3, 10, 8), MakeData.Image.blank(30, 8, 0xE0E0E0, 255));
            } else if (i == 24) {
                // Four 16 x 16 frames, 64 pixels wide; palette 28 or 29 replaces the one-colour
                // palette given here.
                r.frameRecoloured(strip(4, 16, 16), MakeData.Image.blank(64, 16, 0xA0A0A0, 255), new int[]{0xA0A0A0});
            } else if (i == 28 || i == 29) {
                r.palette(new int[]{i == 28 ? 0x4060C0 : 0xC04040});
            } else if (i >= 30) {
                // one key at time 0, two channels at 0 (RecordCache.makeShortArray layout)
                r.shorts(new int[]{1, 2, 2, 0, 0, 0, 0, -1, 0, 0, 0});
            } else {
                r.nul();
            }
        }
    }

    /** 196614, the busy overlay (ToggleHandler): value 0 a SpriteItem, a small blank box at the top right. */
    static void overlay() {
        MakeData.Rec r = MakeData.record(OVERLAY);
        r.item().spriteItem(220, 4, 16, 16).image(MakeData.Image.blank(16, 16, 0xC0C0C0, 255), false).spriteFlags(0);
    }

    static void table(int id, String[] texts) {
        MakeData.Rec r = MakeData.record(id);
        for (int i = 0; i < texts.length; i++) {
            r.item();
            // A null text becomes a null value, which keeps later indexes in place.
            if (texts[i] == null) {
                r.nul();
            } else {
                r.str(texts[i]);
            }
        }
    }

    static String[] texts(int n) {
        String[] t = new String[n];
        for (int i = 0; i < n; i++) {
            // Unset labels are empty strings, so every index below n is written as a text.
            t[i] = "";
        }
        return t;
    }

    /** Common text tables: labels the screens and menus read by index. */
    static void texts() {
        // 16 entries, so indexes up to 15 may be set.
        String[] t34 = texts(16);
        t34[2] = "ON";
        t34[3] = "OFF";
        t34[4] = "SOUND";
        t34[6] = "MODE";
        t34[7] = "EASY";
        t34[8] = "NORMAL";
        t34[9] = "HARD";
        t34[10] = "OPTIONS";
        t34[12] = "INFO";
        t34[13] = "A story player with dialogs and choices.";
        t34[14] = "Quit the game?";
        table(1114146, t34);
        // 44 entries, so that index 43 exists.
        String[] t35 = texts(44);
        t35[2] = "ABOUT";
        // ListScreen3's rows: 43 download (30), 11 play (-93), 12 delete (34)
        t35[11] = "PLAY";
        t35[12] = "DELETE";
        t35[16] = "TEXT SPEED";
        t35[17] = "SLOW";
        t35[18] = "FAST";
        t35[19] = "NORMAL";
        t35[23] = "PREVIEW";
        t35[43] = "DOWNLOAD";
        table(1146915, t35);
        // 21 entries, indexes 0..20.
        String[] t36 = texts(21);
        t36[0] = "Game saved.";
        t36[10] = "PAUSED";
        t36[12] = "RESUME";
        t36[13] = "OPTIONS";
        t36[14] = "MAIN MENU";
        t36[15] = "QUIT";
        t36[16] = "YES";
        t36[17] = "NO";
        t36[18] = "Back to the main menu?";
        t36[19] = "Note";
        t36[20] = "Progress kept.";
        table(1179684, t36);
    }
}
