/*
 * Drives the cheat recorder through the game's own key path: '0' is held until the recorder raises
 * its recording flag and is then released, and the next digit taps either extend the recording,
 * match a cheat or end it. The tests check four things: a prefix keeps recording, a full match
 * toggles that cheat's animator, a wrong digit or an idle timeout empties the recorder, and cheats
 * 21 and 22 set the ranks of an episode's mini-games. All tests share one running game in the JVM,
 * so each cheat they switch on is switched off again before the test ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The cheat recorder (KeySequence, GameScreen2.cheatKeys): hold '0', then type a cheat's digits. */
public class CheatTest {
    /** The dialog-skip cheat, digits 2 4; playing it has no other effect. */
    private static final int SKIP = 24;

    @BeforeClass
    public static void start() {
        GameHarness.start();
        GameHarness.settle();
    }

    /** Holds '0' until the recorder records, then lets go. */
    private static KeySequence startRecording() {
        // Held in a final local so the anonymous check can read the recorder's flag.
        final KeySequence rec = GameHarness.game().cheatKeys;
        GameHarness.press(Canvas.KEY_NUM0);
        GameHarness.waitUntil("holding 0 starts the recorder", new GameHarness.Check() {
            public boolean ok() {
                return rec.recording;
            }
        });
        // Released only after the flag is seen, so the hold lasts exactly as long as the recorder
        // needs to start.
        GameHarness.release(Canvas.KEY_NUM0);
        return rec;
    }

    /** Records, then types the two digits of a cheat's index. */
    private static void type(int cheat) {
        startRecording();
        // Digit codes are consecutive from KEY_NUM0, so cheat 21 taps KEY_NUM0 + 2 and then
        // KEY_NUM0 + 1; an index below 10 types a leading '0'.
        GameHarness.tap(Canvas.KEY_NUM0 + cheat / 10);
        GameHarness.tap(Canvas.KEY_NUM0 + cheat % 10);
    }

    private static boolean running(int cheat) {
        // Read under the game lock, which the game thread holds while it handles keys and changes
        // the animators.
        synchronized (Compression.lock) {
            return RecordCache.getAnimators()[cheat].running;
        }
    }

    @Test
    public void typedSequenceTogglesItsCheat() {
        KeySequence rec = startRecording();
        GameHarness.tap(Canvas.KEY_NUM2);
        assertTrue("a prefix keeps recording", rec.recording);
        GameHarness.tap(Canvas.KEY_NUM4);
        assertTrue(running(SKIP));
        assertFalse("a match ends the recording", rec.recording);
        // Typing the same cheat a second time toggles it back, which also leaves SKIP stopped for
        // later tests.
        startRecording();
        GameHarness.tap(Canvas.KEY_NUM2);
        GameHarness.tap(Canvas.KEY_NUM4);
        assertFalse("typed again, the cheat stops", running(SKIP));
    }

    @Test
    public void wrongDigitEndsRecordingWithoutACheat() {
        KeySequence rec = startRecording();
        GameHarness.tap(Canvas.KEY_NUM2);
        GameHarness.tap(Canvas.KEY_NUM9);
        assertFalse(rec.recording);
        assertEquals(0, rec.length);
        for (int i = 0; i < 26; i++) {
            // A null slot counts as not running.
            assertFalse("cheat " + i, RecordCache.getAnimators()[i] != null && RecordCache.getAnimators()[i].running);
        }
    }

    @Test
    public void recordingTimesOutWhenNoKeyComes() {
        final KeySequence rec = startRecording();
        GameHarness.tap(Canvas.KEY_NUM2);
        // The deadline runs 3 s past the recorder's idle limit so that the give-up can be
        // observed.
        GameHarness.waitUntil("the recorder gives up", KeySequence.IDLE_TIME + 3000, new GameHarness.Check() {
            public boolean ok() {
                return !rec.recording && rec.length == 0;
            }
        });
        assertFalse(GameHarness.game().queue.contains(rec));
    }

    /**
     * In an episode, cheat 21 hands the next mini-game rank 2 without setting up its board; 22, which
     * stops 21, hands the one after it rank 0.
     */
    @Test
    public void winAndLossCheatsDecideTheNextMiniGame() {
        StoryTest.startEpisode(2);
        StoryTest.waitForView(0, "The harbour is busy today.");
        type(21);
        assertTrue(running(21));
        StoryTest.answer(0, "The harbour is busy today.", GameHarness.FIRE);
        StoryTest.answer(0, "7 boats, dock B, the red one", GameHarness.FIRE);
        StoryTest.answer(3, "Play a game on the pier?", GameHarness.DOWN, GameHarness.FIRE);
        StoryTest.waitForView(0, "Puzzle rank 2 ");
        synchronized (Compression.lock) {
            // The rank text is shown while no view 36 is active, which is how the test sees that
            // 21 skipped the board.
            assertTrue(GameHarness.game().viewPool.findActive(36) == null);
        }
        type(22);
        assertTrue(running(22));
        assertFalse(running(21));
        StoryTest.answer(0, "Puzzle rank 2 ", GameHarness.FIRE);
        StoryTest.waitForView(0, "Match rank 0 ");
        synchronized (Compression.lock) {
            assertTrue(GameHarness.game().viewPool.findActive(37) == null);
        }
        synchronized (Compression.lock) {
            assertEquals("the match rank is the episode's score", 0,
                RecordCache.getShortTableHolder().getValue(RecordCache.getStageView().episodeId));
        }
        // Typing 22 again stops it, so the episode ends with no cheat running.
        type(22);
        assertFalse(running(22));
        StoryTest.answer(0, "Match rank 0 ", GameHarness.FIRE);
        StoryTest.answer(4, "The boats leave.", GameHarness.FIRE);
    }
}
