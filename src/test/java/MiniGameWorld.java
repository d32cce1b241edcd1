import java.lang.reflect.Field;
import java.util.Vector;

/**
 * Stand-in game for the mini-game rule tests: the scene, the script session and the battle screen
 * the mini-games talk to, with their layout records built in memory (a one-glyph font, plain
 * containers and frames) instead of read from the packages. Sound stays off. The games themselves
 * and everything they create run unchanged.
 */
final class MiniGameWorld {
    /** Record id ViewBuilder loads as the mission's HUD (MissionScreen.sound). */
    static final int HUD_ID = 720918;

    static GameScreen2 scene;
    static BattleScreen battle;
    /** Values the games handed to the script with handleCommand(5, value). */
    static Vector reported = new Vector();

    static void setUp() throws Exception {
        Compression.app = new ScreenState();
        Compression.app.cheats = new ConfigInitializer();
        // bare() runs no constructor, so every field the games read is set by hand below.
        scene = (GameScreen2) bare(GameScreen2.class);
        scene.queue = new List();
        scene.keyMap = new short[31];
        scene.assets = new SpriteCache();
        scene.viewPool = new ObjectManager();
        // Slot 0 holds the Guide, so the games' message-box requests get a box without a skin.
        scene.viewPool.entries[0] = new Guide();
        scene.sound = (SoundPlayer3) bare(SoundPlayer3.class);
        scene.settings = new MapState();
        // Both tutorials count as seen by default, so games deal at once; a test clears a flag to
        // see its tutorial.
        scene.settings.tutorialShown = true;
        scene.settings.tutorialSeen = true;
        scene.keyLayout = new KeyMapper2();
        Compression.app.canvasState = scene;

        battle = (BattleScreen) bare(BattleScreen.class);
        battle.phase = 1;
        battle.panel = new ViewBuilder();
        battle.panel.target = new Container();
        battle.panel.frame = new Container();
        battle.unitA = new Container();
        battle.unitB = new Container();
        battle.leftSlider = slider();
        battle.rightSlider = slider();
        GameSession session = (GameSession) bare(GameSession.class);
        session.battle = battle;
        session.renderer = battle.panel;
        session.map = new RecordCache(100, 10);
        session.map.open();
        session.scriptSet = new ItemModel();
        // The script side only records code 5 values and accepts every input.
        session.scriptSet.active = new Codec() {
            public boolean handleInput(byte code, int value) {
                if (code == 5) {
                    reported.addElement(new Integer(value));
                }
                return true;
            }
            public boolean isActive() { return false; }
            public boolean isFinished() { return false; }
            public boolean isDone() { return false; }
            public byte getMode() { return 0; }
            public byte getCode() { return 0; }
        };
        scene.session = session;
        // Cleared here because the vector is static and would otherwise keep values from earlier
        // tests.
        reported.removeAllElements();
        records();
    }

    /** Script op 50 as the interpreter runs it, then the load the battle screen drives. */
    static GameScreen3 create(int type, int seconds, int levels, int maxScore) {
        ViewBuilder panel = battle.panel;
        panel.mode = type;
        panel.cursor = (short) seconds;
        panel.posX = (short) levels;
        panel.posY = (short) maxScore;
        panel.cancel();
        GameScreen3 game = RecordCache.getLayout().mission;
        // At most 3 updates to reach state 2; the loop stops early once it does.
        for (int i = 0; i < 3 && game.state != 2; i++) {
            game.update();
        }
        // Reset as run() does each frame, so a view opened during loading counts as shown.
        battle.phase = 1;
        return game;
    }

    /** Script op 49: the levels go to the game and the mission starts. */
    static void start() {
        MissionScreen r = RecordCache.getLayout();
        // Type 36 is the puzzle and takes the slots (op 51); any other type is cast to the match
        // game and takes the items (op 52).
        if (r.mission.getTypeId() == 36) {
            ((PuzzleStage) r.mission).levels = r.slots;
        } else {
            ((MatchGame) r.mission).levels = r.items;
        }
        r.loaded = true;
        r.mission.start();
        // State 2 is what MiniGameEpisodeTest waits for as a mission in play.
        r.state = 2;
        scene.queue.add(r);
    }

    /**
     * Runs the scene queue for ms milliseconds in 20 ms frames. The battle screen's part is left
     * out: a view the game opens (phase 0) counts as shown at once, and the pooled views stay
     * unloaded.
     */
    static void run(int ms) {
        // Runs whole 20 ms frames, rounding up: run(30) runs two frames, 40 ms.
        for (int t = 0; t < ms; t += 20) {
            battle.phase = 1;
            scene.queue.onTick(0, 20);
        }
    }

    /** Key press and release as the scene hands them to the game (key codes 18..26 = cells 0..8). */
    static boolean tap(GameScreen3 game, int cell) {
        // Returns whether the release was taken; a locked cell gives false.
        game.onKeyDown(18 + cell);
        return game.onKeyUp(18 + cell);
    }

    /**
     * The games' message box (pool type 9, as acquire(9, 425997, 69, 0) asks for it) without its
     * skin: opening makes it shown at once and closing makes it closed at once.
     */
    static final class Guide extends ValueScreen {
        Guide() {
            super(425997, (short) 69);
            // keyed like the acquire, so the pool hands this box out
            schedule(425997, 69, 0);
        }

        public void layoutAll() {
        }

        /** Shown (begin() shows the box) without loading the skin. */
        public void suspend() {
            this.state = 2;
            this.setVisible(true);
        }

        public void onTick(int time, int delta) {
            // Phase 1 turns the box active and phase 3 closes it, each within one tick.
            if (this.phase == 1) {
                this.setActive();
            } else if (this.phase == 3) {
                this.close();
            }
        }
    }

    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Object bare(Class c) throws Exception {
        // Reached by reflection; allocateInstance creates the object with default fields (null, 0,
        // false) and calls no constructor.
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        return unsafe.getClass().getMethod("allocateInstance", new Class[] {Class.class}).invoke(unsafe, new Object[] {c});
    }

    private static VolumeController slider() {
        VolumeController v = new VolumeController();
        v.display = new ToggleButton();
        sprite(frames(4)).setParent(v.display);
        return v;
    }

    static TextMeasurer font() {
        LookupTable table = new LookupTable();
        // The table covers character codes 32 to 255, 224 entries after the two header values;
        // every glyph uses the one 6x10 frame.
        table.header = new short[2 + 224];
        table.header[0] = 32;
        table.header[1] = 224;
        table.metrics = new byte[17];
        table.metrics[1] = 10;
        SpriteFrame glyphs = new SpriteFrame();
        glyphs.coords = new short[] {0, 0, 6, 10, 0, 0, 6, 10};
        table.extras = glyphs.coords;
        TextMeasurer font = new TextMeasurer();
        font.fontMetrics = table;
        font.glyphSet = glyphs;
        return font;
    }

    static SpriteFrame frames(int n) {
        SpriteFrame f = new SpriteFrame();
        // 8 shorts per frame; positions 2, 3, 6 and 7 set each frame to 20 by 20.
        f.coords = new short[n * 8];
        for (int i = 0; i < n; i++) {
            f.coords[i * 8 + 2] = f.coords[i * 8 + 6] = 20;
            f.coords[i * 8 + 3] = f.coords[i * 8 + 7] = 20;
        }
        return f;
    }

    static FrameSprite sprite(SpriteFrame f) {
        FrameSprite s = new FrameSprite();
        s.frame = f;
        s.setFrame(0);
        return s;
    }

    static Container box(int x, int y, int w, int h) {
        Container c = new Container();
        c.setBounds((short) x, (short) y, (short) w, (short) h);
        return c;
    }

    static Cell cell() {
        Cell c = new Cell();
        c.setFont(font());
        c.setText(new CString("0"), true);
        return c;
    }

    private static Sprite image() {
        Sprite s = new Sprite() {
            public javax.microedition.lcdui.Image getImage() { return null; }
        };
        s.width = 10;
        s.height = 10;
        return s;
    }

    static void put(int id, Object[] values) {
        ObjectReader r = new ObjectReader();
        r.values = values;
        r.state = 6;
        // Registered under the id, so a load for that id finds these values in place of a package
        // read.
        scene.assets.handles.put(new Integer(id), new AssetHandle(id, r));
    }

    private static void records() {
        Object[] fonts = new Object[21];
        for (int i = 0; i < fonts.length; i++) {
            fonts[i] = font();
        }
        put(1212453, fonts);

        // 360459: the 3x3 board; frames 1..4 are the cell states idle/pending/warn/alarm.
        Object[] grid = new Object[15];
        // Children in order: a backdrop box, 9 cell sprites, 9 cell boxes, then the cells
        // container whose 9 boxes also fill grid[6..14].
        Container source = box(0, 0, 180, 180);
        for (int i = 1; i <= 4; i++) {
            grid[i] = frames(1);
        }
        box(0, 0, 180, 180).setParent(source);
        for (int i = 0; i < 9; i++) {
            // All nine sprites share frames grid[1].
            sprite((SpriteFrame) grid[1]).setParent(source);
        }
        for (int i = 0; i < 9; i++) {
            box(0, 0, 60, 60).setParent(source);
        }
        Container cells = box(0, 0, 180, 180);
        cells.setParent(source);
        for (int i = 0; i < 9; i++) {
            // Row-major 60 px cells: cell i sits at (i % 3 * 60, i / 3 * 60), so cell 4 is at (60,
            // 60).
            grid[6 + i] = box(i % 3 * 60, i / 3 * 60, 60, 60);
            ((Container) grid[6 + i]).setParent(cells);
        }
        grid[0] = source;
        put(360459, grid);

        // 294921: the countdown: child 0 the backdrop, 1..9 the eighth marks, 10 the time text.
        Object[] timer = new Object[13];
        Container clock = box(0, 0, 100, 20);
        timer[1] = sprite(frames(1));
        ((Drag) timer[1]).setParent(clock);
        for (int i = 1; i <= 9; i++) {
            box(0, 0, 5, 5).setParent(clock);
        }
        timer[10] = cell();
        ((Drag) timer[10]).setParent(clock);
        timer[0] = clock;
        timer[11] = frames(1);
        timer[12] = frames(1);
        put(294921, timer);

        // The mission HUD: 0 popup area, 1 level name, 2 score text, 3 score frame, 5..8 corners.
        Object[] hud = new Object[9];
        // Index 4 stays null.
        hud[0] = box(0, 0, 240, 304);
        hud[1] = new CString("level");
        hud[2] = cell();
        hud[3] = box(0, 0, 56, 56);
        for (int i = 5; i <= 8; i++) {
            hud[i] = box(0, 0, 28, 28);
            sprite(frames(1)).setParent((Container) hud[i]);
        }
        put(HUD_ID, hud);

        Object[] puzzle = new Object[9];
        puzzle[0] = box(0, 0, 240, 100);
        for (int i = 3; i <= 8; i++) {
            puzzle[i] = new CString("hint");
        }
        put(557073, puzzle);

        Object[] match = new Object[17];
        match[0] = box(0, 0, 37, 32);
        match[1] = frames(4);
        match[2] = frames(18);
        match[3] = box(0, 200, 240, 40);
        match[4] = image();
        match[5] = image();
        match[6] = image();
        match[7] = new SpriteItem();
        match[8] = new SpriteItem();
        ((SpriteItem) match[7]).setTarget((Sprite) match[4]);
        match[9] = box(37, 0, 166, 40);
        // Seven guide texts, as many as the tutorial steps the tutorial test confirms.
        for (int i = 10; i <= 16; i++) {
            match[i] = new CString("guide");
        }
        put(589842, match);
    }
}
