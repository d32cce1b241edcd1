/*
 * Round-trips game state through record store "a" as SaveManager writes and reads it. The game is
 * started once for the class; each test changes the shared GameScreen2 and its session under
 * Compression.lock, writes slots with writeRecord and push, resets the fields a fresh start would
 * have, and reads them back through a new SaveManager. Because later tests see the same store and
 * game, each test puts back what it changed before it ends.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Save slots of record store "a": SaveManager writes and reads them through RecordSet. */
public class SaveTest {
    @BeforeClass
    public static void start() {
        // One harness start serves all three tests, so state left by one test is seen by the next.
        GameHarness.start();
        GameHarness.settle();
    }

    /** Every slot written by SaveManager, flushed, then read back as a new start reads the store. */
    @Test
    public void eachSlotRoundTripsThroughTheStore() {
        synchronized (Compression.lock) {
            GameScreen2 g = GameHarness.game();
            // Every value set here differs from a fresh start, so finding it after the reset below
            // shows the slot carried it.
            g.settings.textSpeed = 2;
            g.settings.playMode = 1;
            g.settings.tutorialShown = true;
            g.sound.enabled = false;
            g.eventLog.rows[0] = new int[] {101, 301001, 2};
            g.eventLog.rows[1] = new int[] {101, 301002, 0};
            g.eventLog.writeIndex = 2;
            g.eventLog.count = 2;
            RecordCache.getShortTableHolder().setValue(277, (short) 40);
            GameSession s = g.session;
            s.init();
            s.episodeId = 277;
            s.startSceneId = 277;
            s.sceneId = 278;
            s.stack[0] = 277;
            s.stackTop = 1;
            s.map.setShort((short) 1, (short) 1, (short) 5);
            g.variables.setShort((short) 3, (short) 0, (short) 9);
            g.slots2[0] = 1001;
            g.slots2[1] = 302;
            // Slots 0 to 5 are written, then push(0) flushes them to the store.
            for (int i = 0; i <= 5; i++) {
                g.party.writeRecord(i);
            }
            g.party.recordSets[0].push(0);

            // what a restart has before it reads the store
            g.settings = new MapState();
            g.sound.enabled = true;
            g.eventLog = new LineCache();
            RecordCache.getShortTableHolder().clear();
            s.episodeId = s.startSceneId = s.sceneId = s.stackTop = -1;
            s.stack[0] = 0;
            s.map.close();
            s.map.open();
            g.variables.close();
            g.variables.open();
            g.slots2[0] = g.slots2[1] = 0;

            // A new SaveManager reads the store as a fresh start does; slot 4 is exempt from the
            // isSet check but is read like the others.
            SaveManager fresh = new SaveManager();
            for (int i = 0; i <= 5; i++) {
                assertTrue("slot " + i + " holds data", i == 4 || fresh.recordSets[0].isSet(i));
                fresh.readRecord(i);
            }
            assertEquals(2, g.settings.textSpeed);
            assertEquals(1, g.settings.playMode);
            assertTrue(g.settings.tutorialShown);
            // tutorialSeen was never set, so it must stay false beside the restored tutorialShown.
            assertFalse(g.settings.tutorialSeen);
            assertFalse(g.sound.enabled);
            assertEquals(2, g.eventLog.count);
            assertArrayEquals(new int[] {101, 301002, 0}, g.eventLog.rows[1]);
            assertEquals(40, RecordCache.getShortTableHolder().getValue(277));
            assertEquals(277, s.episodeId);
            assertEquals(278, s.sceneId);
            assertEquals(1, s.stackTop);
            assertEquals(277, s.stack[0]);
            assertEquals(5, s.map.getShort((short) 1, (short) 1));
            assertEquals(9, g.variables.getShort((short) 3, (short) 0));
            assertArrayEquals(new int[] {1001, 302}, g.slots2);
            // Sound is switched back on for the later tests.
            g.sound.enabled = true;
        }
    }

    /** No store, or records too short for their slots: every slot reads as empty and nothing changes. */
    @Test
    public void missingOrShortStoreReadsEmpty() throws Exception {
        synchronized (Compression.lock) {
            GameScreen2 g = GameHarness.game();
            // With the store deleted, none sees no slots; then six 3-byte records, too short for
            // any slot, leave shortStore with no slots either.
            deleteStore();
            SaveManager none = new SaveManager();
            RecordStore rs = RecordStore.openRecordStore("a", true);
            for (int i = 0; i <= 5; i++) {
                rs.addRecord(new byte[] {1, 0, 1}, 0, 3);
            }
            rs.closeRecordStore();
            SaveManager shortStore = new SaveManager();
            // These values must survive readRecord on the short store, and the session must not be
            // marked dirty.
            g.settings.textSpeed = 1;
            g.slots2[1] = 7;
            for (int i = 0; i <= 5; i++) {
                assertFalse("no store, slot " + i, none.recordSets[0].isSet(i));
                assertFalse("short record, slot " + i, shortStore.recordSets[0].isSet(i));
            }
            for (int i = 0; i <= 5; i++) {
                shortStore.readRecord(i);
            }
            assertEquals(1, g.settings.textSpeed);
            assertEquals(7, g.slots2[1]);
            assertFalse(g.session.dirty);
            // the game's own slots go back into the store
            deleteStore();
            g.party.recordSets[0].push(0);
        }
    }

    /**
     * The story slot (written as the autosave does) offers "continue" for its own episode only: -93 on
     * that episode asks -29 (Yes = -81), on another one 19; -81 resumes the saved episode.
     */
    @Test
    public void storySlotOffersContinueForItsEpisode() {
        // Episode 2 is advanced to its second line so the session has a running scene to save.
        StoryTest.startEpisode(2);
        StoryTest.answer(0, "The harbour is busy today.", GameHarness.FIRE);
        StoryTest.waitForView(0, "7 boats, dock B, the red one");
        final GameScreen2 g = GameHarness.game();
        synchronized (Compression.lock) {
            // saved with the running scene on the scene stack (the scene it resumes at) and a variable
            GameSession s = g.session;
            // The running scene is pushed on the stack only while slot 3 is written and popped
            // again, so the live session keeps its stack.
            s.stack[s.stackTop++] = s.sceneId;
            s.map.setShort((short) 9, (short) 9, (short) 5);
            g.party.writeRecord(3);
            g.party.recordSets[0].push(1);
            s.stackTop--;
            // With selectedId 1, -93 shows kind 19; with selectedId 2 it shows the -29 question.
            g.primaryList.selectedId = 1;
        }
        GameHarness.command(-84);
        GameHarness.command(-93);
        assertEquals(19, GameHarness.waitForScreen(LabelWidget.class).kind);
        GameHarness.command(-74);
        synchronized (Compression.lock) {
            g.primaryList.selectedId = 2;
        }
        GameHarness.command(-93);
        GameHarness.waitUntil("the continue question shows", new GameHarness.Check() {
            public boolean ok() {
                return GameHarness.current() instanceof LabelWidget && GameHarness.current().kind == -29;
            }
        });
        GameHarness.waitForRow();
        // FIRE on the question resumes the saved episode at its first line with the saved variable
        // back.
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitForScreen(BattleScreen.class);
        StoryTest.waitForView(0, "The harbour is busy today.");
        synchronized (Compression.lock) {
            assertEquals(2, g.session.episodeId);
            assertEquals(5, g.session.map.getShort((short) 9, (short) 9));
            // Slot 3 is marked empty and pushed so later starts find no story slot.
            g.party.recordSets[0].getSlot(3).setHasData(false);
            g.party.recordSets[0].push(1);
        }
    }

    /**
     * Deleting fails when no store exists; the exception is ignored so the call always ends with
     * no store "a".
     */
    private static void deleteStore() {
        try {
            RecordStore.deleteRecordStore("a");
        } catch (Exception e) {
            // no store yet
        }
    }
}
