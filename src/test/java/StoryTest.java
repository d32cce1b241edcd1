import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The story player: a built-in episode's compiled scripts run in the story screen through
 * the interpreter (ShopScreen), opening its views through ViewBuilder; keys answer them.
 */
public class StoryTest {

    /** Episode 1 from the episode list: dialogs in order, the choice's row in the store, the autosave, the end. */
    @Test
    public void builtInEpisodeRunsThroughItsViewsToTheMainMenu() {
        startEpisode(1);
        SaveManager party = GameHarness.game().party;
        synchronized (Compression.lock) {
            // Flag 3 of record set 0 is clear before the episode; the autosave sets it later.
            assertFalse(party.recordSets[0].isSet(3));
        }

        answer(0, "The night train stops at a quiet town.", GameHarness.FIRE);
        answer(0, "A stranger waits on the platform.", GameHarness.FIRE);
        // Down then fire picks row 1 of the choice.
        answer(3, "Talk to the stranger?", GameHarness.DOWN, GameHarness.FIRE);
        // row 1 ("Walk past") was handed back: it picks the next line and is kept in the store
        answer(0, "You walk past without a word.", GameHarness.FIRE);
        synchronized (Compression.lock) {
            assertEquals(1, RecordCache.getStageView().map.getShort((short) 1, (short) 1));
        }
        answer(0, "Choice 1, mark A, the end of part one", GameHarness.FIRE);
        answer(4, "Part one is over.", GameHarness.FIRE);
        // scene 278, pushed by op 18
        answer(0, "Morning comes.", GameHarness.FIRE);
        GameHarness.waitUntil("the autosave writes the story slot", new GameHarness.Check() {
            public boolean ok() {
                return GameHarness.game().party.recordSets[0].isSet(3);
            }
        });
        // A null title accepts any type 4 view.
        answer(4, null, GameHarness.FIRE);
        // op 43: back to the main menu (-84 shows the title menu, kind -16)
        GameHarness.waitUntil("the main menu is shown", new GameHarness.Check() {
            public boolean ok() {
                return GameHarness.current() != null && GameHarness.current().kind == -16;
            }
        });
        synchronized (Compression.lock) {
            // Leaving for the main menu drops the session's scripts.
            assertTrue(RecordCache.getStageView().scriptSet == null);
        }
        // continue (-81) resumes at the scene the autosave kept on the scene stack
        GameHarness.command(-81);
        GameHarness.waitForScreen(BattleScreen.class);
        waitForView(0, "Morning comes.");
    }

    /**
     * Episode 2 with row 0 of its choice: a value stored and read back by commands 0/1 reaches printf's %d,
     * and the zero row skips the mini-game branch.
     */
    @Test
    public void storedValueReachesPrintfAndZeroRowSkipsTheBranch() {
        startEpisode(2);
        answer(0, "The harbour is busy today.", GameHarness.FIRE);
        answer(0, "7 boats, dock B, the red one", GameHarness.FIRE);
        answer(3, "Play a game on the pier?", GameHarness.FIRE);
        answer(4, "The boats leave.", GameHarness.FIRE);
        synchronized (Compression.lock) {
            RecordCache store = RecordCache.getStageView().map;
            assertEquals(7, store.getShort((short) 2, (short) 2));
            assertEquals(0, store.getShort((short) 3, (short) 3));
            assertEquals(-1, store.getShort((short) 4, (short) 4));
        }
    }

    /** Command 55 with a negative first argument formats into the temporary slot it names (-4: slot 3). */
    @Test
    public void printfWritesTheSlotItsFirstArgumentNames() {
        startEpisode(1);
        waitForView(0, "The night train stops at a quiet town.");
        synchronized (Compression.lock) {
            ShopScreen s = new ShopScreen();
            s.onEnter();
            // "N%d" at address 0; 55(-4, "N%d", 7), then a call with its result as argument 1
            s.globals = new short[] {'N' << 8 | '%', 'd' << 8};
            s.opcodes = new byte[] {26, 26, 26, 31, 33, 31};
            // 55 << 8 | 3 is command 55 with three arguments (14083); 99 << 8 | 1 is command 99
            // with one argument.
            s.operands = new short[] {-4, 0, 7, 55 << 8 | 3, 0, 99 << 8 | 1};
            // mode 1 runs to a call, mode 2 carries it out
            s.mode = 1;
            s.isFinished();
            s.mode = 2;
            s.isFinished();
            s.mode = 1;
            s.isFinished();
            s.pendingFrameDelta = 1;
            assertEquals("N7", text(s.readStringArg(1)));
        }
    }

    /**
     * Starts built-in episode id (1 or 2) with the keys, as a user does: PLAY on the main menu (20 -> 22),
     * the episode's row on the episode screen (its rows for primaryList come last; 54 opens its detail),
     * PLAY there (-93) and, when a story is saved, the confirm row that starts anew (-80).
     */
    static void startEpisode(final int id) {
        GameHarness.start();
        GameHarness.settle();
        // from the main menu (-84), as after the start; its cursor starts on PLAY
        GameHarness.command(-84);
        GameHarness.waitUntil("the main menu is shown", new GameHarness.Check() {
            public boolean ok() {
                return GameHarness.current() != null && GameHarness.current().kind == -16;
            }
        });
        GameHarness.settle();
        GameHarness.waitForRow();
        GameHarness.tap(GameHarness.FIRE);
        final SaveSlotScreen stories = (SaveSlotScreen) GameHarness.waitForScreen(SaveSlotScreen.class);
        GameHarness.waitForRow();
        int target;
        synchronized (Compression.lock) {
            SortedItemList episodes = GameHarness.game().primaryList;
            // The episode rows come last: with 5 rows, 2 episodes and the episode at index 1, the
            // target is 5 - 2 + 1 = 4.
            target = stories.list.count - episodes.items.size() + episodes.indexOfId(id);
        }
        // At most 8 downs, so a cursor that never reaches the target fails the assert below
        // instead of looping forever.
        for (int i = 0; i < 8 && cursor(stories) != target; i++) {
            GameHarness.tap(GameHarness.DOWN);
        }
        assertEquals(target, cursor(stories));
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitForScreen(ListScreen3.class);
        GameHarness.waitForRow();
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("the story or its confirm screen is shown", new GameHarness.Check() {
            public boolean ok() {
                return GameHarness.current() instanceof BattleScreen || GameHarness.current() instanceof LabelWidget;
            }
        });
        Widget confirm = GameHarness.current();
        // The confirm screen appears only when a story is saved; otherwise the story screen comes
        // straight away.
        if (confirm instanceof LabelWidget) {
            GameHarness.waitForRow();
            // -29 (this episode is saved) offers continue (-81) first; 19 (another one) offers -80 first
            if (confirm.kind == -29) {
                GameHarness.tap(GameHarness.DOWN);
            }
            GameHarness.tap(GameHarness.FIRE);
        }
        GameHarness.waitForScreen(BattleScreen.class);
    }

    static int cursor(SaveSlotScreen stories) {
        synchronized (Compression.lock) {
            return stories.list.cursor;
        }
    }

    /**
     * Waits until the interpreter waits in an opened view (phase 2) of type typeId (titled title, when
     * given); returns the script's pc.
     */
    static int waitForView(final int typeId, final String title) {
        final int[] pc = new int[1];
        GameHarness.waitUntil("a view of type " + typeId + " waits for a key" + (title == null ? "" : ": " + title),
            new GameHarness.Check() {
                public boolean ok() {
                    ShopScreen script = script();
                    ViewBuilder views = RecordCache.getStageView().renderer;
                    // Every condition must hold at once: scripts running and waiting, a view open
                    // and running, of the wanted type, and in phase 2.
                    if (script == null || !script.isDone() || views.activeView == null || !views.activeView.isRunning()
                        || views.activeView.getTypeId() != typeId || ((BattleScreen2) views.activeView).phase != 2) {
                        return false;
                    }
                    pc[0] = script.pc;
                    // A type 3 view's title is its message text; every other type uses the title
                    // text.
                    return title == null || title.equals(text(typeId == 3 ? views.messageText : views.titleText));
                }
            });
        return pc[0];
    }

    /** Waits as waitForView, then taps key until the view closes or the script goes on. */
    static void answer(int typeId, String title, int key) {
        answer(typeId, title, 0, key);
    }

    /** As answer, with the key first (0: none) tapped once when the view is up (a row move). */
    static void answer(final int typeId, final String title, int first, int key) {
        // The pc at the wait is kept, so the script counts as going on once its pc changes or it
        // stops waiting.
        final int[] pc = {waitForView(typeId, title)};
        if (first != 0) {
            GameHarness.tap(first);
        }
        final Task view;
        synchronized (Compression.lock) {
            view = RecordCache.getStageView().renderer.activeView;
        }
        final GameHarness.Check goesOn = new GameHarness.Check() {
            public boolean ok() {
                ShopScreen script = script();
                return script == null || !script.isDone() || script.pc != pc[0];
            }
        };
        // The first key may only show the whole text; a key that closes the view is not repeated.
        for (int i = 0; i < 5; i++) {
            GameHarness.tap(key);
            if (within(1000, new GameHarness.Check() {
                public boolean ok() throws Exception {
                    return ((BattleScreen2) view).phase >= 3 || goesOn.ok();
                }
            })) {
                GameHarness.waitUntil("the script goes on after the view of type " + typeId, goesOn);
                return;
            }
        }
        throw new AssertionError("the key does not answer the view of type " + typeId);
    }

    /** True once check holds (polled under the game lock) within ms. */
    static boolean within(long ms, GameHarness.Check check) {
        try {
            GameHarness.waitUntil("", ms, check);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** The interpreter mode of the running session, or null. */
    static ShopScreen script() {
        GameSession session = RecordCache.getStageView();
        // Null when the session has no scripts or its active mode is not the interpreter.
        if (session.scriptSet == null || !(session.scriptSet.active instanceof ShopScreen)) {
            return null;
        }
        return (ShopScreen) session.scriptSet.active;
    }

    static String text(CString s) {
        return RecordCache.toJavaString(s, 0, RecordCache.stringLength(s.data));
    }
}
