import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Match game rules on the running game, as script ops 50, 52 and 49 set it up. */
public class MatchGameTest {
    private MatchGame game;
    private Viewport[] cells;

    @Before
    public void setUp() throws Exception {
        MiniGameWorld.setUp();
    }

    private void play(int steps) throws Exception {
        open(steps);
        deal();
    }

    /** Ops 50 and 52 (the level twice: steps, multiplier 5, bonus 100, long show and idle times), 49. */
    private void open(int steps) throws Exception {
        // Type 37, 60 seconds, 1 level, maximum score 500, in the order create stores them on the
        // panel.
        game = (MatchGame) MiniGameWorld.create(37, 60, 1, 500);
        MissionScreen mission = RecordCache.getLayout();
        // A second level is queued so the round after a full track has one to start; the bonus
        // test expects levelIndex 1.
        for (int i = 0; i < 2; i++) {
            mission.items[mission.index++] = new Animation((short) steps, (short) 5, (short) 100, (short) 5000, (short) 9000,
                    (short) 3, (short) 40, (short) 70, (short) 90, (short) 95, (short) 0, (short) 1, (short) 2);
        }
        MiniGameWorld.run(20);
        MiniGameWorld.start();
        cells = (Viewport[]) MiniGameWorld.get(game, "cells");
    }

    /** Runs until the next deal, lets every cell rise at once (200 ms), then gives cell 0 kind and value. */
    private void deal(int kind, int value) throws Exception {
        deal();
        cells[0].kind = (short) kind;
        cells[0].value = value;
    }

    private void deal() throws Exception {
        // Waits at most 5 s of game time, in 20 ms frames, for phase 5.
        for (int t = 0; t < 5000 && game.phase != 5; t += 20) {
            MiniGameWorld.run(20);
        }
        assertEquals(5, game.phase);
        for (int i = 0; i < 9; i++) {
            cells[i].delay = 1;
        }
        MiniGameWorld.run(240);
    }

    private int hit() throws Exception {
        // 240 ms of the deal plus these 760 ms passes the 750 ms key lock; the 1100 ms after the
        // tap let the hit settle.
        MiniGameWorld.run(760);
        assertTrue(MiniGameWorld.tap(game, 0));
        MiniGameWorld.run(1100);
        return game.board.score;
    }

    private int track() throws Exception {
        return ((ScrollPanel) MiniGameWorld.get(game, "scrollPanel")).progress;
    }

    /** Each tutorial box can be left waiting past the idle timeout; the end closes the last one and play starts. */
    @Test
    public void tutorialWaitsOnEachBoxAndItsEndStartsPlay() throws Exception {
        // Cleared so the game runs its tutorial instead of dealing at once.
        MiniGameWorld.scene.settings.tutorialSeen = false;
        open(10);
        ValueScreen box = game.hud;
        for (int step = 1; step <= 7; step++) {
            // 15 s is past the level's 5000 ms show time and 9000 ms idle time, so each box stays
            // open while waiting.
            MiniGameWorld.run(15000);
            assertEquals(2, game.phase);
            assertEquals(step, ((Short) MiniGameWorld.get(game, "tutorialStep")).intValue());
            assertTrue(box.isActive());
            // Key -1 confirms the box, and the next step opens.
            box.checkPermission(-1);
        }
        deal();
        assertTrue(box.isIdle());
        assertTrue(MiniGameWorld.scene.settings.tutorialSeen);
    }

    @Test
    public void goodAddsAndScoresBadSubtractsBombEmpties() throws Exception {
        // The good cell's value 3 times the multiplier 5 scores 15. The bad and bomb hits leave
        // the score at 15 and only change the track: 3, then 3 - 1 = 2, then 0.
        play(10);
        deal(0, 3);
        assertEquals(15, hit());
        assertEquals(3, track());
        deal(1, 1);
        assertEquals(15, hit());
        assertEquals(2, track());
        deal(2, 2);
        assertEquals(15, hit());
        assertEquals(0, track());
    }

    @Test
    public void fullTrackScoresTheBonusAndStartsTheNextRound() throws Exception {
        // A 3-step track: the good value 3 fills it at once.
        play(3);
        deal(0, 3);
        assertEquals(0, game.levelIndex);
        assertEquals(15, hit());
        assertEquals(0, track());
        // the bonus comes once the track has run back (750 ms), with the next round
        MiniGameWorld.run(1000);
        assertEquals(15 + 100, game.board.score);
        assertEquals(1, game.levelIndex);
    }

    @Test
    public void cellKeysAreLockedFor750msAfterADeal() throws Exception {
        play(10);
        // Set right after the deal, while keys are still locked.
        cells[0].kind = 0;
        cells[0].value = 2;
        assertFalse(MiniGameWorld.tap(game, 0));
        assertEquals(0, track());
        // After 500 more ms the lock is over and the cell's value 2 reaches the track.
        MiniGameWorld.run(500);
        assertTrue(MiniGameWorld.tap(game, 0));
        assertEquals(2, track());
    }

    /** The deal's bag, shuffled after some pops and a wrap: only the queued values are mixed. */
    @Test
    public void bagShuffleKeepsTheQueuedValues() {
        for (int n = 0; n < 20; n++) {
            // Capacity 9: 0..8 fill the bag, 0, 1 and 2 are popped, then 9 and 10 wrap round. That
            // leaves 3..10, eight values summing to 52.
            RingBuffer bag = new RingBuffer(9);
            for (int i = 0; i < 11; i++) {
                if (i == 9) {
                    bag.pop();
                    bag.pop();
                    bag.pop();
                }
                bag.push(i);
            }
            bag.shuffle();
            int sum = 0;
            for (int i = 0; i < 8; i++) {
                int value = bag.pop();
                assertTrue(value >= 3);
                sum += value;
            }
            assertEquals(3 + 4 + 5 + 6 + 7 + 8 + 9 + 10, sum);
        }
    }
}
