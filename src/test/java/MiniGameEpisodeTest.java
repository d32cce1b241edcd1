import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The two mini-games inside an episode: the choice in episode 2 runs the word puzzle
 * and the match game through script ops 50, 51/52 and 49; with the default play mode each game first
 * runs its tutorial (every guide text confirmed with FIRE); keys 1-9 play them, the clock is run out,
 * and the script shows each rank it gets back.
 */
public class MiniGameEpisodeTest {

    /** Confirms each open guide text until the game is in play, its clock running. */
    private static GameScreen3 inPlay(final Class type) {
        // An array, so the anonymous check can hand back whether a guide box was open.
        final boolean[] guide = {true};
        while (guide[0]) {
            // Up to 20 s per wait; each FIRE below can open the next guide text, so the loop waits
            // again.
            GameHarness.waitUntil(type.getName() + " in play or its guide open", 20000, new GameHarness.Check() {
                public boolean ok() {
                    MissionScreen m = RecordCache.getLayout();
                    // Only a mission in state 2 whose game is of the asked type counts.
                    if (m.state != 2 || !type.isInstance(m.mission)) {
                        return false;
                    }
                    guide[0] = m.mission.hud != null && m.mission.hud.isActive();
                    // && binds before ||: a guide box is open, or the game is in phase 5 with its
                    // clock running.
                    return guide[0] || m.mission.phase == 5 && m.mission.controller.running;
                }
            });
            if (guide[0]) {
                GameHarness.tap(GameHarness.FIRE);
            }
        }
        synchronized (Compression.lock) {
            return RecordCache.getLayout().mission;
        }
    }

    /** The clock's remaining seconds pass at once. */
    private static void timeUp(GameScreen3 game) {
        synchronized (Compression.lock) {
            // Under the lock, the game thread cannot tick between the steps, and the clock ends
            // exactly when it reports finished.
            while (!game.controller.isFinished()) {
                game.controller.decrementSecond();
            }
        }
    }

    @Test
    public void puzzleAndMatchGameRunInAnEpisodeAndHandTheirRanksToTheScript() throws Exception {
        GameHarness.start();
        StoryTest.startEpisode(2);
        StoryTest.answer(0, "The harbour is busy today.", GameHarness.FIRE);
        StoryTest.answer(0, "7 boats, dock B, the red one", GameHarness.FIRE);
        GameHarness.waitUntil("the choice is open", new GameHarness.Check() {
            public boolean ok() {
                Task view = RecordCache.getStageView().renderer.activeView;
                return view != null && view.getTypeId() == 3 && ((BattleScreen2) view).isActive();
            }
        });
        GameHarness.tap(GameHarness.DOWN);
        StoryTest.answer(3, "Play a game on the pier?", GameHarness.FIRE);

        // the puzzle, after its tutorial: the first letter scores 10, a spare tile costs 5 s
        final PuzzleStage puzzle = (PuzzleStage) inPlay(PuzzleStage.class);
        int letter, spare, remaining;
        synchronized (Compression.lock) {
            assertTrue(GameHarness.game().settings.tutorialShown);
            ItemBar bar = (ItemBar) MiniGameWorld.get(puzzle, "itemBar");
            letter = bar.slots[0].cell;
            spare = bar.extraSlots[0].cell;
            remaining = puzzle.controller.remaining;
        }
        // Slot i is played with key KEY_NUM1 + i, so cell 0 is key 1.
        GameHarness.tap(Canvas.KEY_NUM1 + letter);
        GameHarness.waitUntil("the first letter scores", new GameHarness.Check() {
            public boolean ok() {
                return puzzle.board.score == 10;
            }
        });
        GameHarness.tap(Canvas.KEY_NUM1 + spare);
        synchronized (Compression.lock) {
            // At least 5000 ms off the clock, which may have run further meanwhile.
            assertTrue(puzzle.controller.remaining <= remaining - 5000);
        }
        timeUp(puzzle);
        StoryTest.answer(0, "Puzzle rank 0 ", GameHarness.FIRE);

        // the match game: a good cell that is up scores
        final MatchGame match = (MatchGame) inPlay(MatchGame.class);
        synchronized (Compression.lock) {
            assertTrue(GameHarness.game().settings.tutorialSeen);
        }
        final int[] good = {-1};
        GameHarness.waitUntil("a good cell is up and keys are free", new GameHarness.Check() {
            public boolean ok() throws Exception {
                Viewport[] cells = (Viewport[]) MiniGameWorld.get(match, "cells");
                for (int i = 0; i < 9; i++) {
                    // Kind 0 is a good cell; delay <= 0 and no entry in the scene queue mean it is
                    // fully up.
                    if (cells[i].kind == 0 && cells[i].delay <= 0 && !Compression.app.canvasState.queue.contains(cells[i])) {
                        good[0] = i;
                        // Keys stay locked for the first 750 ms, so the cell is only taken once
                        // the total time has reached that.
                        return ((Integer) MiniGameWorld.get(match, "totalTime")).intValue() >= 750;
                    }
                }
                return false;
            }
        });
        GameHarness.tap(Canvas.KEY_NUM1 + good[0]);
        GameHarness.waitUntil("the hit scores", new GameHarness.Check() {
            public boolean ok() {
                return match.board.score > 0;
            }
        });
        timeUp(match);
        StoryTest.answer(0, "Match rank 0 ", GameHarness.FIRE);
        StoryTest.answer(4, "The boats leave.", GameHarness.FIRE);
    }
}
