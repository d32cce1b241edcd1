/**
 * The mini-games' layouts: the countdown, the 3x3 board, the mission HUD (score box and
 * pop-up area), the word panel, the puzzle's and the match game's own records. The game area is 240 x 304:
 * countdown top left, score box top right, match track below them, board from y 104/111. Art is blank boxes.
 */
public class MinigamesData {
    /**
     * Each id is (k << 15) | k. 294921 is k 9, 327690 is k 10, 360459 is k 11, 557073 is k 17,
     * 589842 is k 18 and 720918 is k 22.
     */
    public static final int COUNTDOWN = 294921;
    public static final int WORD_PANEL = 327690;
    public static final int BOARD = 360459;
    public static final int PUZZLE = 557073;
    public static final int MATCH = 589842;
    public static final int HUD = 720918;

    public static void write() {
        // countdown and hud call dep(ResourceData.FONTS), which needs MakeData.main to have run
        // ResourceData.write first.
        countdown();
        board();
        hud();
        MakeData.record(WORD_PANEL).item().nul();
        puzzle();
        match();
    }

    /**
     * Script step for an episode: the word puzzle (op 50 with 0: 90 s, levels 0..1, 120 points for rank 2),
     * two words (op 51: sentence, word in capitals, 20 s a word, 10 points a letter, 20 for a clean word,
     * 400 ms flight), then op 49 starts it; the rank (0..2, -1 if left) is in the register afterwards.
     * While the win or loss cheat runs (op 48 hands 0), the game is not set up and op 49 hands its rank.
     */
    public static void puzzleStep(StoryData.Script s) {
        // The jump written here skips ops 50 and 51 and lands at here(forced).
        int forced = unlessForced(s);
        s.call(50, new int[]{0, 90, 1, 120});
        s.call(51, new int[]{s.str("the train leaves at dawn"), s.str("TRAIN"), 20000, 10, 20, 400});
        s.call(51, new int[]{s.str("a quiet town by the sea"), s.str("TOWN"), 20000, 10, 20, 400});
        s.here(forced);
        s.call(49, new int[0]);
    }

    /**
     * Script step for an episode: the match game (op 50 with 1: 60 s, levels 0..1, 300 points for rank 2),
     * two levels (op 52: track of 6, 5 points a step, bonus 50, show 3 s, idle 4 s, at least 3 good cells,
     * values 1/2/3 below 50/80/95, bombs from 96 to 98, critters 0 good, 1 bad, 2 bomb), then op 49; the rank
     * is in the register afterwards; set-up is skipped as in puzzleStep.
     */
    public static void matchStep(StoryData.Script s) {
        int forced = unlessForced(s);
        s.call(50, new int[]{1, 60, 1, 300});
        for (int i = 0; i < 2; i++) {
            s.call(52, new int[]{6, 5, 50, 3000, 4000, 3, 50, 80, 95, 99, 0, 1, 2});
        }
        s.here(forced);
        s.call(49, new int[0]);
    }

    /** Op 48 (-1, or 0 while cheat 21 or 22 runs), then a jump when it is 0; here() sets its target. */
    static int unlessForced(StoryData.Script s) {
        s.call(48, new int[0]);
        s.op(33);
        return s.jumpIfZero();
    }

    static MakeData.Image box(int w, int h, int rgb) {
        return MakeData.Image.blank(w, h, rgb, 255);
    }

    /**
     * CountdownTimer: 0 the template (child 0 backdrop, 1..9 the eighth marks, 1 and 2 also blink at the
     * end, 10 the m:ss text), 1 the backdrop sprite, 10 the text, 11/12 the backdrops (12 for style 2).
     */
    static void countdown() {
        MakeData.Rec r = MakeData.record(COUNTDOWN).dep(ResourceData.FONTS);
        // 11 children: the backdrop sprite, nine marks and the text cell.
        r.item().container(8, 6, 100, 24, false, 11);
        // The next slot is the frame sprite below, which value 1 refers to again.
        int back = r.slots;
        r.frameSprite(0, 0, 100, 24).nul().spriteFlags(0).frame(ResourceData.strip(1, 100, 24), box(100, 24, 0x203040)).i(0);
        for (int i = 1; i <= 9; i++) {
            // Marks start at x 4 and step 10, so mark 9 spans 84..92 of the 100-pixel backdrop.
            // Marks 1 and 2 are red.
            r.background(4 + (i - 1) * 10, 18, 8, 4, i <= 2 ? 0xFF4040 : 0x80A0C0);
        }
        int text = r.slots;
        // The font is value 0 of the font record, given as a parent reference rather than a new
        // font.
        r.cell(40, 3, 56, 12).parent(ResourceData.FONTS, 0).cellText("0:00", false, 2);
        r.item().own(back);
        // Values 2..9 are null so the text lands at index 10.
        for (int i = 2; i <= 9; i++) {
            r.item().nul();
        }
        r.item().own(text);
        r.item().frame(ResourceData.strip(1, 100, 24), box(100, 24, 0x203040));
        r.item().frame(ResourceData.strip(1, 100, 24), box(100, 24, 0x402030));
    }

    /**
     * GridPanel: 0 the board (child 0 backdrop, 1..9 the cell frames, 10..18 the cell shine, 19 the nine
     * cells the tiles sit in), 1..4 the cell frames idle/pressed/wrong/right, 6..14 the cells.
     */
    static void board() {
        MakeData.Rec r = MakeData.record(BOARD);
        // 20 children: backdrop, nine frame sprites, nine shine bars and the cells container.
        r.item().container(30, 0, 180, 180, false, 20);
        r.background(0, 0, 180, 180, 0x203020);
        int idle = -1;
        for (int i = 0; i < 9; i++) {
            r.frameSprite(i % 3 * 60, i / 3 * 60, 60, 60).nul().spriteFlags(0);
            // Only the first sprite writes the idle frame. The other eight refer to its slot, and
            // value 1 refers to it again.
            if (idle < 0) {
                idle = r.slots;
                r.frame(ResourceData.strip(1, 60, 60), box(60, 60, 0x506050));
            } else {
                r.own(idle);
            }
            r.i(0);
        }
        for (int i = 0; i < 9; i++) {
            // Each bar sits 4 pixels inside its 60-pixel cell: cell 4 is at 60, 60 and its bar at
            // 64, 64.
            r.background(i % 3 * 60 + 4, i / 3 * 60 + 4, 52, 3, 0xC0E0C0);
        }
        r.container(0, 0, 180, 180, false, 9);
        int[] cells = new int[9];
        for (int i = 0; i < 9; i++) {
            cells[i] = r.slots;
            r.container(i % 3 * 60, i / 3 * 60, 60, 60, false, 0);
        }
        r.item().own(idle);
        r.item().frame(ResourceData.strip(1, 60, 60), box(60, 60, 0xC0C040));
        r.item().frame(ResourceData.strip(1, 60, 60), box(60, 60, 0xC04040));
        r.item().frame(ResourceData.strip(1, 60, 60), box(60, 60, 0x40C040));
        // Value 5 is null so the cells fill 6..14.
        r.item().nul();
        for (int i = 0; i < 9; i++) {
            r.item().own(cells[i]);
        }
    }

    /**
     * The mission HUD (MissionScreen.sound): 0 the points pop-up area, 1 the result title, 2 the score text,
     * 3 the score box (its place is the score panel's; it holds the four corner panels and the score text),
     * 5..8 the corner panels upper left, upper right, lower left, lower right (each a 28 x 28 window on a
     * 56 x 56 badge).
     */
    static void hud() {
        MakeData.Rec r = MakeData.record(HUD).dep(ResourceData.FONTS);
        // Covers the whole 240 x 304 game area.
        r.item().container(0, 0, 240, 304, false, 0);
        r.item().str("Time up");
        // Slot of the score cell, which is both value 2 and the score box's last child.
        int score = r.slots;
        r.item().cell(0, 22, 56, 12).parent(ResourceData.FONTS, 0).cellText("0", false, 1);
        // Six children: backdrop, four corner windows and the score cell, the last one added by
        // reference.
        r.item().container(176, 4, 56, 56, false, 6);
        r.background(0, 0, 56, 56, 0x303050);
        int[] corners = new int[4];
        for (int i = 0; i < 4; i++) {
            corners[i] = r.slots;
            // Clipping makes each 28 x 28 window show one quarter. Corner 3 sits at 28, 28 and
            // shifts the 56 x 56 badge by -28, -28, showing its lower right.
            r.container(i % 2 * 28, i / 2 * 28, 28, 28, true, 1);
            r.frameSprite(-(i % 2) * 28, -(i / 2) * 28, 56, 56).nul().spriteFlags(0)
                .frame(ResourceData.strip(1, 56, 56), box(56, 56, 0xD0A020)).i(0);
        }
        r.own(score);
        // Value 4 is null so the corners are 5..8.
        r.item().nul();
        for (int i = 0; i < 4; i++) {
            r.item().own(corners[i]);
        }
    }

    /** PuzzleStage: 0 the word area (the bonus pop-up is centred on it), 3 the bonus text, 4..8 the tutorial texts. */
    static void puzzle() {
        MakeData.Rec r = MakeData.record(PUZZLE);
        r.item().container(20, 40, 200, 60, false, 0);
        // Values 1 and 2 are null so the bonus text is value 3.
        r.item().nul();
        r.item().nul();
        r.item().str("Perfect word!");
        r.item().str("Watch where the letters of the word land, then press keys 1-9 to pick them in order.");
        r.item().str("Remember where each letter landed.");
        r.item().str("These are the letters of the word.");
        r.item().str("These tiles are not in the word.");
        r.item().str("A wrong tile costs 5 seconds. Good luck!");
    }

    /**
     * MatchGame: 0 the pop-up cell size, 1 the critters (frame = sprite number of the level: 0 good, 1 bad,
     * 2 bomb; 8 the tutorial's bomb), 2 the hit marks (0..2) and the cell label (17), 3 the track panel,
     * 4..6 the marker idle/back/forward, 7 the marker, 8 the track bar, 9 the track, 10..16 the guide's texts.
     */
    static void match() {
        MakeData.Rec r = MakeData.record(MATCH);
        r.item().container(0, 0, 37, 32, false, 0);
        // Nine 37-pixel frames make the 333-pixel strip.
        r.item().frame(ResourceData.strip(9, 37, 32), new MakeData.Image(333, 32,
            new int[]{0x40C040, 0xC04040, 0x202020}, null, critters()));
        // 18 frames of 37 pixels give 666 pixels.
        r.item().frame(ResourceData.strip(18, 37, 32), box(666, 32, 0xFFFFFF));
        r.item().container(0, 64, 240, 36, false, 0);
        // Slot of the idle marker image (value 4), which the marker at value 7 refers to.
        int idle = r.slots;
        r.item().image(box(12, 36, 0xE0E0E0), false);
        r.item().image(box(12, 36, 0xE06060), false);
        r.item().image(box(12, 36, 0x60E060), false);
        r.item().spriteItem(0, 0, 12, 36).own(idle).spriteFlags(0);
        // y 14 centres the 8-pixel bar in the 36-pixel track panel.
        r.item().spriteItem(0, 14, 166, 8).image(box(166, 8, 0x808080), false).spriteFlags(0);
        // Starts after one 37-pixel cell and is as wide as the 166-pixel bar.
        r.item().container(37, 0, 166, 36, false, 0);
        r.item().str("Press keys 1-9 to hit the critters that pop up.");
        r.item().str("Good ones fill the bar.");
        r.item().str("Bad ones push it back.");
        r.item().str("A full bar gives a bonus and a new round.");
        r.item().str("A bad one costs as much as it shows.");
        r.item().str("A bomb empties the bar!");
        r.item().str("Hit only the good ones.");
    }

    /** Nine 37 x 32 critters side by side: 0 good (green), 1 bad (red), the others bombs (black). */
    static byte[] critters() {
        byte[] px = new byte[333 * 32];
        for (int i = 0; i < px.length; i++) {
            // The critter is column / 37. For example, pixel 400 is column 67, critter 1, red.
            int n = i % 333 / 37;
            px[i] = (byte) (n == 0 ? 0 : n == 1 ? 1 : 2);
        }
        return px;
    }
}
