import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Word puzzle rules on the running stage, as script ops 50, 51 and 49 set it up. */
public class PuzzleTest {
    private PuzzleStage game;

    @Before
    public void setUp() throws Exception {
        MiniGameWorld.setUp();
    }

    /**
     * Ops 50 and 51 (the level twice; the word in capitals as the tiles show it, the sentence in
     * any case), 49, then the frames until the letters are hidden and the clock runs.
     */
    private void play(String word, int seconds, int maxScore) throws Exception {
        game = (PuzzleStage) MiniGameWorld.create(36, seconds, 1, maxScore);
        MissionScreen mission = RecordCache.getLayout();
        for (int i = 0; i < 2; i++) {
            // The same word goes into two slots, so the level list holds two levels and levelIndex
            // 1 is the second one.
            mission.slots[mission.index++] = new Label(new CString("say " + word.toLowerCase()), new CString(word), 20000, 10, 50, 400);
        }
        MiniGameWorld.run(20);
        MiniGameWorld.start();
        // Frames of 20 ms, at most 20000 ms in all, until phase 5 when the letters are hidden and
        // the clock runs.
        for (int t = 0; t < 20000 && game.phase != 5; t += 20) {
            MiniGameWorld.run(20);
        }
        assertEquals(5, game.phase);
        MiniGameWorld.run(100);
    }

    /** The board cell of letter i of the word (i >= word length: spare tile i - length). */
    private int cellOf(int i) throws Exception {
        ItemBar bar = (ItemBar) MiniGameWorld.get(game, "itemBar");
        int n = bar.slots.length;
        // Past the word's own slots come the spare tiles. For CAT, i = 3 gives extraSlots[0], a
        // wrong tile.
        return i < n ? bar.slots[i].cell : bar.extraSlots[i - n].cell;
    }

    private void tapLetters(int from, int to) throws Exception {
        for (int i = from; i < to; i++) {
            assertTrue(MiniGameWorld.tap(game, cellOf(i)));
        }
        // The 1100 ms lets the taps' countdowns run out, so their score is counted.
        MiniGameWorld.run(1100);
    }

    @Test
    public void rightTapsScoreAndACleanWordAddsTheBonus() throws Exception {
        play("CAT", 60, 100);
        tapLetters(0, 2);
        assertEquals(20, game.board.score);
        tapLetters(2, 3);
        // Each letter is worth 10: 3 × 10 = 30, plus 50 for a word with no wrong tap.
        assertEquals(30 + 50, game.board.score);
        assertEquals(6, game.phase);
        // the next word of the level list comes up
        for (int t = 0; t < 20000 && game.phase != 5; t += 20) {
            MiniGameWorld.run(20);
        }
        // Index 1 is the second CAT of the list.
        assertEquals(1, game.levelIndex);
    }

    /** Two letters tapped in one frame score together when their countdowns run out together. */
    @Test
    public void lettersTappedTogetherScoreInTheSameFrame() throws Exception {
        play("CAT", 60, 100);
        assertTrue(MiniGameWorld.tap(game, cellOf(0)));
        assertTrue(MiniGameWorld.tap(game, cellOf(1)));
        for (int t = 0; t < 2000 && game.board.score == 0; t += 20) {
            MiniGameWorld.run(20);
        }
        assertEquals(20, game.board.score);
    }

    /** Past the last level a random one is replayed, and play goes on with it. */
    @Test
    public void afterTheLastLevelARandomLevelIsPlayed() throws Exception {
        play("CAT", 60, 100);
        for (int level = 0; level < 3; level++) {
            for (int t = 0; t < 20000 && game.phase != 5; t += 20) {
                MiniGameWorld.run(20);
            }
            // There are only two levels, so the index stays at 0 or 1 even after the last one.
            assertTrue(game.levelIndex <= 1);
            tapLetters(0, 3);
        }
        // Each of the three rounds scores 30 + 50 = 80.
        assertEquals(3 * (30 + 50), game.board.score);
    }

    @Test
    public void wrongTapCostsFiveSecondsAndTheBonus() throws Exception {
        play("CAT", 60, 100);
        int before = game.controller.remaining;
        assertTrue(MiniGameWorld.tap(game, cellOf(3)));
        // A wrong tap takes 5000 ms off at once, and the clock text shows 60 − 5 = 0:55.
        assertEquals(before - 5000, game.controller.remaining);
        assertEquals("0:55", new String(((Cell) ((Container) game.controller).getChild(10)).getText().data, 0, 4));
        tapLetters(0, 3);
        // After the wrong tap only the 30 letter points count, with no bonus.
        assertEquals(30, game.board.score);
    }

    @Test
    public void timeoutEndsTheGameAndHandsTheScriptTheRank() throws Exception {
        // rank 1 above 75 % of the maximum score, rank 2 from 98 %
        int[] scores = {75, 76, 97, 98};
        // A score of 75 of 100 still gives rank 0, so rank 1 needs strictly more than 75 %. A
        // score of 98 gives rank 2.
        int[] ranks = {0, 1, 1, 2};
        for (int i = 0; i < scores.length; i++) {
            // A fresh world for each score, so reported holds only this run's values.
            MiniGameWorld.setUp();
            play("CAT", 2, 100);
            game.board.score = scores[i];
            // 3000 ms runs past the 2-second clock.
            MiniGameWorld.run(3000);
            MissionScreen mission = RecordCache.getLayout();
            assertEquals(3, mission.state);
            assertNull(mission.mission);
            // -1 when the game was set up, then the rank
            assertEquals("score " + scores[i], "[-1, " + ranks[i] + "]", MiniGameWorld.reported.toString());
        }
    }
}
