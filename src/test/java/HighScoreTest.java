/*
 * Checks that script command 37 keeps only the best score per episode and that the scores survive
 * a save and reload. scriptScores sets the stage view's episode and steps a ShopScreen interpreter
 * through a short script that ends in command 37. The test then reads the kept scores from
 * RecordCache's short table.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Script command 37 keeps the highest score per episode, saved in slot 2. */
public class HighScoreTest {
    @BeforeClass
    public static void start() {
        GameHarness.start();
        GameHarness.settle();
    }

    /** Runs "call 37(score)" through the script interpreter while episode is the current one. */
    private static void scriptScores(int episode, int score) {
        // Command 37 files the score under whichever episode id the stage view holds when the
        // script runs.
        RecordCache.getStageView().episodeId = (short) episode;
        ShopScreen s = new ShopScreen();
        s.onEnter();
        s.opcodes = new byte[] {72, 74, 26, 31, 34, 51};
        // The third operand carries the score. The fourth packs 37 into the high byte and 1 into
        // the low byte, giving 9473.
        s.operands = new short[] {0, 0, (short) score, (short) (37 << 8 | 1), 0, 0};
        s.globals = new short[1];
        s.mode = 1;
        // This loop runs at most 10 passes. Whenever the screen reports finished, its code becomes
        // the next mode, so a script that never reaches mode 8 fails the assertion below instead
        // of hanging.
        for (int i = 0; i < 10 && s.mode != 8; i++) {
            if (s.isFinished()) {
                s.mode = s.getCode();
            }
        }
        assertEquals("the script ran to its end", 8, s.mode);
    }

    @Test
    public void onlyAHigherScoreReplacesTheKeptOne() {
        synchronized (Compression.lock) {
            ShortMap best = RecordCache.getShortTableHolder();
            best.clear();
            // For episode 277, 30 is kept and then 20 is ignored as lower. 31 later replaces 30
            // because it is higher.
            scriptScores(277, 30);
            scriptScores(277, 20);
            scriptScores(270, 5);
            assertEquals(30, best.getValue(277));
            assertEquals(5, best.getValue(270));
            scriptScores(277, 31);
            assertEquals(31, best.getValue(277));

            // the exit hook saves them
            GameHarness.game().onExit();
            // The map is cleared before slot 2 is read back, so the assertions below can only pass
            // on values the exit hook wrote.
            best.clear();
            new SaveManager().readRecord(2);
            assertEquals(31, best.getValue(277));
            assertEquals(5, best.getValue(270));
        }
    }
}
