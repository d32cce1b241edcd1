/**
 * The menu screens' layouts and texts (Widget records: value 0 the content, value 1 its soft-key bar,
 * then the screen's texts), the common dialog asset and the dialog backdrop. Art is a blank placeholder.
 */
public class ScreenData {
    public static final int DIALOG = 425997;
    public static final int BACKDROP = 65538;
    public static final int SETTINGS = 458766;
    public static final int SPLASH = 622611;
    public static final int INFO = 786456;
    public static final int TITLE = 819225;
    public static final int PROFILE = 851994;
    public static final int CONFIRM = 884763;
    public static final int ABOUT = 950301;

    public static void write() {
        dialog();
        // Values 0-3 are null; value 4 is a 240 x 304 black image at alpha 160.
        MakeData.record(BACKDROP).item().nul().item().nul().item().nul().item().nul()
            .item().image(MakeData.Image.blank(240, 304, 0x000000, 160), false);
        MakeData.record(SETTINGS).item().nul();
        widget(SPLASH, "SHS11", 0x000000, new String[0]);
        widget(TITLE, null, 0x102030, new String[0]);
        widget(INFO, null, 0x102030, new String[]{"Info", "A story player with dialogs and choices."});
        // ProfileScreen is the content error screen (command 60): title 2, message 10 + the status code
        // (KeyMapper.extra: 2 no connection, 3 no space, 5 installed, 6 unreadable, 7 not stored, 8 bad reply).
        widget(PROFILE, null, 0x102030, new String[]{"Error", "Are you sure?", "Yes", "No", "", "", "", "",
            "Something went wrong.", "Something went wrong.", "No connection to the server.",
            "Not enough storage space.", "Something went wrong.", "This episode is already installed.",
            "The episode could not be read.", "The episode could not be stored.", "The server sent a bad reply."});
        widget(ABOUT, null, 0x102030, new String[]{"shs11", "Version ", "A story player for mobile phones.",
            "Press back to return."});
        // LabelWidget: value 10 is the sound prompt (StatusBar), 7 and 8 its two answers; 11 a question
        // about a named thing ("%%%%" is the label).
        // 12: play the episode of the saved story (Yes continues, No starts anew); 13: play another one.
        String[] confirm = new String[12];
        // Unset values are empty strings, so every value from 2 to 13 is written as a text.
        for (int i = 0; i < confirm.length; i++) {
            confirm[i] = "";
        }
        // Value v sits at index v - 2, after the content and the bar.
        confirm[7 - 2] = "Yes";
        confirm[8 - 2] = "No";
        confirm[10 - 2] = "Enable sound?";
        confirm[11 - 2] = "Quit %%%%?";
        confirm[12 - 2] = "Continue the saved story?";
        confirm[13 - 2] = "Start anew? The saved story will be lost.";
        widget(CONFIRM, null, 0x000000, confirm);
    }

    /**
     * A Widget record: value 0 = content (240 x 320: a panel with its background and an optional heading,
     * and the soft-key bar), value 1 = the soft-key bar (children 3 and 4 are the left and right soft keys,
     * each a button whose first child is a frame sprite of 6 key icons), values 2.. = texts.
     */
    static void widget(int id, String heading, int rgb, String[] texts) {
        MakeData.Rec r = MakeData.record(id).dep(ResourceData.FONTS);
        r.item().container(0, 0, 240, 320, false, 2);
        // One child without a heading (the background) and two with one; this count must match the
        // children written after it.
        r.container(0, 0, 240, 296, true, heading == null ? 1 : 2);
        r.background(0, 0, 240, 296, rgb);
        if (heading != null) {
            r.cell(20, 140, 200, 20).parent(ResourceData.FONTS, 20).cellText(heading, false, 1);
        }
        // Five children: the background, two empty containers, then the soft keys as children 3
        // and 4.
        r.container(0, 296, 240, 24, false, 5);
        int bar = r.last;
        r.background(0, 0, 240, 24, 0x000000);
        r.container(0, 0, 0, 0, false, 0);
        r.container(0, 0, 0, 0, false, 0);
        softKey(r, 4);
        softKey(r, 196);
        // Value 1 owns the bar written inside value 0, so both name one container.
        r.item().own(bar);
        for (int i = 0; i < texts.length; i++) {
            r.item().str(texts[i]);
        }
    }

    static void softKey(MakeData.Rec r, int x) {
        // The key sits at y 2 within the 24-pixel bar; the right key, at x 196, ends at 236.
        r.button(x, 2, 40, 20, 1);
        r.frameSprite(0, 0, 40, 20).nul().spriteFlags(0)
            .frame(ResourceData.strip(6, 40, 20), MakeData.Image.blank(240, 20, 0x606060, 255)).i(0);
        r.nul().buttonEnd(true, 0, 0);
    }

    /**
     * 425997, the common dialog asset the pooled views load: 0/2 borders (ResourceLoader images, loaders at
     * 1/3), 4/5 plain borders, 6/8/10 more loaders (MenuScreen7), 12/13 gauge markers, 15-23 palettes for
     * the loaders, 24 the portrait frame, 31 the settings preview frames.
     */
    static void dialog() {
        MakeData.Rec r = MakeData.record(DIALOG);
        int[] grey = {0x808080};
        MakeData.Image box = MakeData.Image.blank(12, 12, 0x808080, 255);
        // Only 1 and 3 are filled, with the loaders of borders 0 and 2.
        int[] loaders = new int[4];
        // 32 entries, 0..31; the null ones keep the others' indexes.
        for (int i = 0; i <= 31; i++) {
            r.item();
            if (i == 0 || i == 2) {
                r.frameRecoloured(ResourceData.border(4), box, grey);
                loaders[i + 1] = r.loader;
            } else if (i == 1 || i == 3) {
                r.own(loaders[i]);
            } else if (i == 6 || i == 8 || i == 10) {
                // loaders MenuScreen7 recolours with palette 21 or 22
                r.recoloured(box, grey);
            } else if (i == 4 || i == 5) {
                r.frame(ResourceData.border(4), box);
            } else if (i == 12 || i == 13) {
                r.frameSprite(0, 0, 8, 8).nul().spriteFlags(0)
                    .frame(ResourceData.strip(2, 8, 8), MakeData.Image.blank(16, 8, 0xC0C0C0, 255)).i(0);
            } else if (i >= 15 && i <= 23) {
                r.palette(new int[]{i < 18 ? 0x404080 : 0x8080C0});
            } else if (i == 24) {
                // Four 32 x 32 frames, 128 pixels wide.
                r.frame(ResourceData.strip(4, 32, 32), MakeData.Image.blank(128, 32, 0xA0A0A0, 255));
            } else if (i == 31) {
                r.frame(ResourceData.strip(2, 24, 16), MakeData.Image.blank(48, 16, 0xC0C0C0, 255));
            } else {
                r.nul();
            }
        }
    }
}
