/*
 * Drives a started story episode through its pause menu and checks the shared session state
 * before, during and after it. Each test reaches the first dialog line through StoryTest, opens
 * the menu by key or through the MIDlet's pause, and closes it again, with waitMenu and waitClosed
 * polling through GameHarness.waitUntil. Reads of the session, script and key layout happen inside
 * Compression.lock, so the values checked together come from one consistent state. Most tests end
 * by answering the first line and waiting for the second, which shows the script can still advance
 * after the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The pause menu of the story screen: the right soft key (-22) locks the script and shows
 * the menu; resume (3) restores the phase and input mode and the script goes on where it stopped.
 */
public class PauseMenuTest {

    @Test
    public void resumeContinuesTheScriptWhereItStopped() {
        // Captures the script pc, battle phase and key-layout mode while the first line is
        // showing; these are the baseline every later assert compares against.
        StoryTest.startEpisode(1);
        StoryTest.waitForView(0, "The night train stops at a quiet town.");
        final int[] before = new int[3];
        // Reading all three inside the lock keeps them from one moment of the game state.
        synchronized (Compression.lock) {
            before[0] = StoryTest.script().pc;
            before[1] = RecordCache.getStageView().battle.phase;
            before[2] = GameHarness.game().keyLayout.mode;
        }

        // The right soft key opens the menu; waitMenu(22) then polls until a view of type 22 is
        // active in the view pool and its phase reaches 2.
        GameHarness.tap(GameHarness.SOFT_RIGHT);
        waitMenu(22);
        synchronized (Compression.lock) {
            GameSession session = RecordCache.getStageView();
            // While the menu is up the battle is busy, the runner is locked and the key layout is
            // in mode 1; these are what resume has to undo.
            assertTrue(session.battle.busy);
            assertTrue(session.runner.locked);
            assertEquals(1, GameHarness.game().keyLayout.mode);
            // the dialog is hidden and the script stays where it was
            assertFalse(session.renderer.activeView.isVisible());
            assertEquals(before[0], StoryTest.script().pc);
        }

        // row 0 of the menu is resume (3)
        GameHarness.tap(GameHarness.FIRE);
        // waitClosed returns only once the battle no longer reports busy, so the asserts below see
        // the state after resume.
        waitClosed();
        synchronized (Compression.lock) {
            GameSession session = RecordCache.getStageView();
            assertFalse(session.runner.locked);
            // Phase and key mode must equal the values taken before the pause, not some reset
            // value.
            assertEquals(before[1], session.battle.phase);
            assertEquals(before[2], GameHarness.game().keyLayout.mode);
            assertTrue(session.renderer.activeView.isVisible());
            assertEquals(before[0], StoryTest.script().pc);
        }
        // Answering the first line and seeing the second shows the unlocked script advances from
        // the pc it kept.
        StoryTest.answer(0, "The night train stops at a quiet town.", GameHarness.FIRE);
        StoryTest.waitForView(0, "A stranger waits on the platform.");
        synchronized (Compression.lock) {
            assertNotNull(StoryTest.script());
        }
    }

    /**
     * The MIDlet's pause (event 5) freezes the scene and its timers and opens the pause menu (-78); its
     * resume (event 6) moves the scene's start time past the pause; the menu's resume lets the script go on.
     */
    @Test
    public void midletPauseFreezesTheSceneAndOpensTheMenu() throws Exception {
        StoryTest.startEpisode(1);
        StoryTest.waitForView(0, "The night train stops at a quiet town.");
        // The scene is fetched once outside the lock; the wait conditions below read its paused
        // flag from the polling thread.
        final GameScene scene = Compression.app.canvasState;
        final BattleScreen2 dialog;
        final long start;
        synchronized (Compression.lock) {
            // The dialog is cast so its progress counter can be sampled before and after the
            // sleep.
            dialog = (BattleScreen2) RecordCache.getStageView().renderer.activeView;
            start = scene.times[0];
        }

        Compression.midlet.pauseApp();
        GameHarness.waitUntil("the scene is paused", new GameHarness.Check() {
            public boolean ok() {
                return scene.paused;
            }
        });
        int progress;
        synchronized (Compression.lock) {
            progress = dialog.progress;
            assertTrue(RecordCache.getStageView().runner.locked);
        }
        // If the scene's timers kept running during these 300 ms, progress would change; the same
        // 300 ms is the lower bound checked on times[0] after startApp.
        Thread.sleep(300L);
        synchronized (Compression.lock) {
            assertEquals(progress, dialog.progress);
        }

        // startApp unpauses the scene but the pause menu stays open, so the wait needs both the
        // unpaused scene and the menu of type 22 at phase 2.
        Compression.midlet.startApp();
        GameHarness.waitUntil("the pause menu is open after the resume", new GameHarness.Check() {
            public boolean ok() {
                Task menu = GameHarness.game().viewPool.findActive(22);
                return !scene.paused && menu != null && ((BattleScreen2) menu).phase == 2;
            }
        });
        synchronized (Compression.lock) {
            // The start time must move forward by at least the paused span, for example a start of
            // 1000 becomes 1300 or more after the 300 ms sleep.
            assertTrue(scene.times[0] - start >= 300L);
        }
        GameHarness.tap(GameHarness.FIRE);
        waitClosed();
        StoryTest.answer(0, "The night train stops at a quiet town.", GameHarness.FIRE);
        StoryTest.waitForView(0, "A stranger waits on the platform.");
    }

    /** The main-menu row (-28) asks first (type 25); its first row (-84) ends the episode in the main menu. */
    @Test
    public void mainMenuRowAsksThenLeavesTheEpisode() {
        StoryTest.startEpisode(1);
        StoryTest.waitForView(0, "The night train stops at a quiet town.");
        GameHarness.tap(GameHarness.SOFT_RIGHT);
        waitMenu(22);
        // Three DOWN taps from row 0 reach row 3, which this test uses as the main-menu row.
        for (int i = 0; i < 3; i++) {
            GameHarness.tap(GameHarness.DOWN);
        }
        GameHarness.tap(GameHarness.FIRE);
        waitMenu(25);
        synchronized (Compression.lock) {
            assertTrue(RecordCache.getStageView().battle.busy);
            // The question keeps the battle busy, and the harness's current screen has kind 59.
            assertEquals(59, GameHarness.current().kind);
        }
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("the main menu is shown", new GameHarness.Check() {
            public boolean ok() {
                // current() is checked for null first, since it can be null while the screens
                // change.
                return GameHarness.current() != null && GameHarness.current().kind == -16;
            }
        });
    }

    /**
     * The options row (-24) shows the settings list (type 20); the right soft key (-22) brings the menu back,
     * with its five rows once.
     */
    @Test
    public void optionsRowOpensTheSettingsAndReturns() {
        StoryTest.startEpisode(1);
        StoryTest.waitForView(0, "The night train stops at a quiet town.");
        GameHarness.tap(GameHarness.SOFT_RIGHT);
        waitMenu(22);
        // One DOWN from resume selects row 1, the options row.
        GameHarness.tap(GameHarness.DOWN);
        GameHarness.tap(GameHarness.FIRE);
        waitMenu(20);
        GameHarness.tap(GameHarness.SOFT_RIGHT);
        waitMenu(22);
        synchronized (Compression.lock) {
            // Five items after coming back shows the rows were not added a second time when the
            // menu reopened.
            assertEquals(5, ((FormScreen) GameHarness.game().viewPool.findActive(22)).items.count);
        }
        GameHarness.tap(GameHarness.FIRE);
        waitClosed();
        StoryTest.answer(0, "The night train stops at a quiet town.", GameHarness.FIRE);
        StoryTest.waitForView(0, "A stranger waits on the platform.");
    }

    /** Only the focused row shows its pressed box (child 1), the others their normal box; no row moves with the focus. */
    @Test
    public void focusedRowShowsItsPressedBoxAndNoRowMoves() {
        StoryTest.startEpisode(1);
        StoryTest.waitForView(0, "The night train stops at a quiet town.");
        GameHarness.tap(GameHarness.SOFT_RIGHT);
        waitMenu(22);
        // The same ItemList is kept and inspected after each key press to follow the focus.
        ItemList rows = ((FormScreen) GameHarness.game().viewPool.findActive(22)).items;
        short x;
        synchronized (Compression.lock) {
            assertFocus(rows, 0);
            // Row 1's x is recorded before the focus moves onto it and compared afterwards, so a
            // row shifting with the focus fails.
            x = rows.items[1].x;
        }
        GameHarness.tap(GameHarness.DOWN);
        synchronized (Compression.lock) {
            assertFocus(rows, 1);
            assertEquals(x, rows.items[1].x);
        }
        // UP returns the focus to resume so that FIRE closes the menu.
        GameHarness.tap(GameHarness.UP);
        GameHarness.tap(GameHarness.FIRE);
        waitClosed();
    }

    /**
     * For each row, child 1 must be visible exactly when the row is focused and child 0 exactly
     * when it is not; the row index in the message names the failing row.
     */
    static void assertFocus(ItemList rows, int focused) {
        for (int i = 0; i < rows.count; i++) {
            assertEquals("row " + i, i == focused, rows.getItem(i).getChild(1).visible);
            assertEquals("row " + i, i != focused, rows.getItem(i).getChild(0).visible);
        }
    }

    /**
     * Polls until a view of the given type is active and, cast to BattleScreen2, has phase 2; a
     * null lookup keeps the wait going rather than failing.
     */
    static void waitMenu(final int typeId) {
        GameHarness.waitUntil("the menu of type " + typeId + " is open", new GameHarness.Check() {
            public boolean ok() {
                Task menu = GameHarness.game().viewPool.findActive(typeId);
                return menu != null && ((BattleScreen2) menu).phase == 2;
            }
        });
    }

    /**
     * Uses the stage view's battle busy flag as the only sign that the menu is gone.
     */
    static void waitClosed() {
        GameHarness.waitUntil("the pause menu is closed", new GameHarness.Check() {
            public boolean ok() {
                return !RecordCache.getStageView().battle.busy;
            }
        });
    }
}
