import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The two mini-games inside an episode (issues 11, 12): the choice in episode 2 runs the word puzzle
 * and the match game through script ops 50, 51/52 and 49; keys 1-9 play them, the clock is run out,
 * and the script shows each rank it gets back.
 */
public class MiniGameEpisodeTest {

    private static GameScreen3 inPlay(final Class type) {
        GameHarness.waitUntil(type.getName() + " in play, its clock running", 20000, new GameHarness.Check() {
            public boolean ok() {
                MissionScreen m = RecordCache.getLayout();
                return m.state == 2 && type.isInstance(m.mission) && m.mission.phase == 5 && m.mission.controller.running;
            }
        });
        synchronized (Compression.lock) {
            return RecordCache.getLayout().mission;
        }
    }

    /** The clock's remaining seconds pass at once. */
    private static void timeUp(GameScreen3 game) {
        synchronized (Compression.lock) {
            while (!game.controller.isFinished()) {
                game.controller.decrementSecond();
            }
        }
    }

    @Test
    public void puzzleAndMatchGameRunInAnEpisodeAndHandTheirRanksToTheScript() throws Exception {
        GameHarness.start();
        synchronized (Compression.lock) {
            // play mode 2: no tutorial
            GameHarness.game().map.playMode = 2;
        }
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

        // the puzzle: the first letter scores 10, a spare tile costs 5 s
        final PuzzleStage puzzle = (PuzzleStage) inPlay(PuzzleStage.class);
        int letter, spare, remaining;
        synchronized (Compression.lock) {
            ItemBar bar = (ItemBar) MiniGameWorld.get(puzzle, "itemBar");
            letter = bar.slots[0].speed;
            spare = bar.extraSlots[0].speed;
            remaining = puzzle.controller.remaining;
        }
        GameHarness.tap(Canvas.KEY_NUM1 + letter);
        GameHarness.waitUntil("the first letter scores", new GameHarness.Check() {
            public boolean ok() {
                return puzzle.board.score == 10;
            }
        });
        GameHarness.tap(Canvas.KEY_NUM1 + spare);
        synchronized (Compression.lock) {
            assertTrue(puzzle.controller.remaining <= remaining - 5000);
        }
        timeUp(puzzle);
        StoryTest.answer(0, "Puzzle rank 0 ", GameHarness.FIRE);

        // the match game: a good cell that is up scores
        final MatchGame match = (MatchGame) inPlay(MatchGame.class);
        final int[] good = {-1};
        GameHarness.waitUntil("a good cell is up and keys are free", new GameHarness.Check() {
            public boolean ok() throws Exception {
                Viewport[] cells = (Viewport[]) MiniGameWorld.get(match, "cells");
                for (int i = 0; i < 9; i++) {
                    if (cells[i].kind == 0 && cells[i].delay <= 0 && !Compression.app.canvasState.queue.contains(cells[i])) {
                        good[0] = i;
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
