/**
 * The main menu (RecordCache.createScreen(-16): a data Widget, record 229383). Value 0 = content (240 x 320:
 * a panel with its background, the title and the menu list, and the soft-key bar), value 1 = the soft-key
 * bar (children 3 and 4 the left and right soft keys). The list is the carousel Widget.dispatchEvent lays
 * out for rows of mode 8: child 0 the frame holding the rows (only the focused row is shown), child 1 the
 * left/right arrows beside it, child 2 unused, child 3 one marker per row (frame 0 = the focused row). Each
 * row is a ToggleButton whose command field holds the command it posts. Art is a blank placeholder; the labels are ours.
 */
public class StaticsData {
    public static final int MAIN_MENU = 229383;

    static final String[] LABELS = {"PLAY", "OPTIONS", "INFO", "ABOUT", "QUIT"};
    /** Commands: 20 new session (episode list), -24 options, 4 info, 16 about, -73 exit. */
    static final int[] COMMANDS = {20, -24, 4, 16, -73};

    public static void write() {
        MakeData.Rec r = MakeData.record(MAIN_MENU).dep(ResourceData.FONTS);
        int n = LABELS.length;
        r.item().container(0, 0, 240, 320, false, 2);
        // Three children: the background, the title and the list.
        r.container(0, 0, 240, 296, true, 3);
        r.background(0, 0, 240, 296, 0x102030);
        r.cell(20, 60, 200, 20).parent(ResourceData.FONTS, 20).cellText("SHS11", false, 1);
        // Four children, in the order the carousel reads them: the row frame, the arrows, the
        // unused slot and the markers.
        r.itemList(20, 130, 200, 50, 4);
        // 0: the frame with the rows, all hidden until focused
        r.container(0, 0, 200, 30, false, n);
        int[] rows = new int[n];
        for (int i = 0; i < n; i++) {
            r.obj(97).node(0, 0, 150, 30, true).b(0).c(2);
            rows[i] = r.last;
            r.background(0, 0, 150, 30, 0x404060);
            r.cell(0, 7, 150, 16).parent(ResourceData.FONTS, 20).cellText(LABELS[i], false, 1);
            // Mode 8 makes these carousel rows; LABELS and COMMANDS are read with one index and
            // must keep one length.
            r.nul().buttonEnd(true, 8, COMMANDS[i]);
        }
        // 1: the arrows, placed beside the frame
        r.container(0, 0, 200, 30, false, 2);
        arrow(r);
        arrow(r);
        // 2: unused
        r.container(0, 0, 0, 0, false, 0);
        // 3: the markers, frame 0 (light) on the focused row, 1 (dark) on the others
        r.container(0, 40, 200, 8, false, n);
        byte[] dots = new byte[16 * 8];
        for (int p = 0; p < dots.length; p++) {
            // Columns 0-7 use colour 0 (light) and 8-15 colour 1 (dark), so frame 0 is light and
            // frame 1 dark.
            dots[p] = (byte) (p % 16 < 8 ? 0 : 1);
        }
        for (int i = 0; i < n; i++) {
            // Markers sit at a 16-pixel pitch; with n = 5 they start at x 60, 76, 92, 108 and 124.
            // Each one starts on frame 1, the dark one.
            r.frameSprite(100 - n * 8 + i * 16, 0, 8, 8).nul().spriteFlags(0)
                .frame(ResourceData.strip(2, 8, 8), new MakeData.Image(16, 8, new int[]{0xE0E0E0, 0x505050}, null, dots))
                .i(1);
        }
        r.itemRows(true, n);
        for (int i = 0; i < n; i++) {
            r.own(rows[i]);
        }
        r.container(0, 296, 240, 24, false, 5);
        int bar = r.last;
        r.background(0, 0, 240, 24, 0x000000);
        r.container(0, 0, 0, 0, false, 0);
        r.container(0, 0, 0, 0, false, 0);
        // The left key shows icon 4 and posts 4 (info); the right key shows icon 0 and posts -73,
        // as QUIT does.
        softKey(r, 4, 4, 0);
        softKey(r, 196, 0, -73);
        r.item().own(bar);
    }

    static void arrow(MakeData.Rec r) {
        r.button(0, 0, 16, 30, 1);
        r.frameSprite(0, 0, 16, 30).nul().spriteFlags(0)
            .frame(ResourceData.strip(1, 16, 30), MakeData.Image.blank(16, 30, 0xA0A0A0, 255)).i(0);
        r.nul().buttonEnd(false, 0, 0);
    }

    /** A soft key at x showing icon frame, posting command (0 = none). */
    static void softKey(MakeData.Rec r, int x, int frame, int command) {
        r.button(x, 2, 40, 20, 1);
        r.frameSprite(0, 0, 40, 20).nul().spriteFlags(0)
            .frame(ResourceData.strip(6, 40, 20), MakeData.Image.blank(240, 20, 0x606060, 255)).i(frame);
        // A command of 0 passes false as buttonEnd's first argument.
        r.nul().buttonEnd(command != 0, 0, command);
    }
}
