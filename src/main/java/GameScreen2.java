/**
 * The game scene: holds every game-wide object (task pool, input, script player, sound, saves,
 * content lists) and starts the first screens.
 */
public class GameScreen2 extends GameScene {
    public ObjectManager viewPool;
    public KeyMapper2 keyLayout;
    public ActionInterpreter inputs;
    public GameSession session;
    public SoundPlayer3 sound;
    public ToggleCounter audio;
    public SpriteCache assets;
    public SaveManager party;
    public SortedItemList primaryList;
    public SortedItemList secondaryList;
    public LineCache eventLog;
    public RecordCache variables;
    public MapState settings;
    public TileCache quests;
    public SpriteFactory tween;
    public KeySequence cheatKeys;
    public TimeoutHandler trigger;
    public KeyMapper shop;
    public int[] slots2;

    public GameScreen2() {
        // Called first, so the audio controller exists (its constructor registers it) before
        // anything else in the scene is built.
        RecordCache.getAudioController();
        assets = new SpriteCache();
        viewPool = new ObjectManager();
        sound = new SoundPlayer3();
        sound.banks.primary = Compression.getPanel().load(262152, (short) 11, 0);
        sound.banks.secondary = Compression.getPanel().load(393228, (short) 11, 0);
        party = new SaveManager();
        settings = new MapState();
        eventLog = new LineCache();
        slots2 = new int[2];
        // The variable store has no tables until open() creates them.
        variables = new RecordCache(2500, 75);
        variables.open();
        primaryList = new SortedItemList();
        secondaryList = new SortedItemList();
        shop = new KeyMapper();
        keyLayout = new KeyMapper2();
        quests = new TileCache();
        tween = new SpriteFactory();
        audio = new ToggleCounter();
        cheatKeys = new KeySequence();
        trigger = new TimeoutHandler();
        session = new GameSession();
        inputs = new ActionInterpreter();
        inputs.valueStack = new ScreenStack();
        inputs.handler = new ScreenHost(this);
        // The save records are read before the episode check below reads record set 0.
        party.readRecord(0);
        party.readRecord(1);
        party.readRecord(2);
        party.readRecord(4);
        party.readRecord(5);
        // The saved story's episode (slot 3 starts with it): -81 continues it, -93 offers it.
        if (party.recordSets[0].isSet(3)) {
            session.episodeId = party.recordSets[0].getSlot(3).readShort();
        }
        keyLayout.setMode(keyLayout.mode);
        // Queued so the screen host is ticked with the scene.
        queue.add(inputs.handler);
        // Loaded before -86 builds the first screens, because the skin helpers in RecordCache read
        // Assets.assets.
        Assets.load();
        // -86 stacks the title menu, the sound prompt and the splash, and shows the splash.
        inputs.dispatchCommand(-86);
    }

    /**
     * Events posted by the scene itself (its key receiver once a dialog gave the keys back) go to
     * the shown screen; events from inside that screen have passed it already.
     */
    public boolean dispatchEvent(Drag src, int type, int code) {
        Widget shown = inputs.handler.current;
        // With no shown screen, the event is not handled.
        return shown != null && !shown.isFocusedIn(src) && shown.dispatchEvent(src, type, code);
    }

    /** Exit hook: saves the settings, high scores and lists (command -77) and stops the sound. */
    public void onExit() {
        inputs.dispatchCommand(-77);
        party.recordSets[0].push(1);
        // Sound is paused only after the save command has run.
        RecordCache.getAudioController().pauseAll();
    }

    /** Pause hook: the top screen pauses (command -78). */
    public void onPause() {
        inputs.dispatchCommand(-78);
    }

    /** Resume hook: the top screen resumes (command -79). */
    public void onResume() {
        inputs.dispatchCommand(-79);
    }

    /** Starts a new game: the persistent store and the event log are cleared. */
    public final void restart() {
        // close() only empties the tables, so the store stays usable for the new game without
        // another open().
        variables.close();
        eventLog.clear();
        eventLog.writeIndex = 0;
        eventLog.count = 0;
        session.dirty = false;
    }

    /** Hides the pooled screens. */
    public final void closeMenu() {
        viewPool.updateAll(false);
    }

    /** Quits the application through the MIDlet's exit event. */
    public final void quit() {
        Compression.midlet.postEvent((short) 8, (short) 0, (short) 0);
    }
}
