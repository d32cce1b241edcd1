/*
 * Drives one started game through its volume keys, option commands and sound events. The game is
 * shared by every test in the class, so each test puts back what it changes: sound is switched on
 * again, and swapped banks are restored. Game state is read and written inside synchronized
 * (Compression.lock), while waits for screens and loading happen outside it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Options, volume and sound. */
public class SoundSettingsTest {
    /** The battle sound bank the game loads (BattleScreen, ViewBuilder). */
    private static final int SOUND_BANK = 163845;

    /**
     * Runs once, so each test starts from whatever state the earlier tests left.
     */
    @BeforeClass
    public static void start() {
        GameHarness.start();
        GameHarness.settle();
    }

    /** '*' and '#' (game keys 12 and 11) move the master volume by 51, held to 0..255. */
    @Test
    public void volumeKeysStayWithin0And255() {
        AudioController audio = Compression.app.audio;
        // From any level in 204..255, one step up reaches the 255 ceiling.
        GameHarness.tap(GameHarness.POUND);
        assertEquals(255, audio.volume);
        // Five steps of 51 take 255 to 0; the sixth checks that the floor holds at 0 instead of
        // going to -51.
        for (int i = 0; i < 6; i++) {
            GameHarness.tap(GameHarness.STAR);
        }
        assertEquals(0, audio.volume);
        GameHarness.tap(GameHarness.POUND);
        assertEquals(51, audio.volume);
        // Four more steps: 51 + 4*51 = 255, landing exactly on the ceiling.
        GameHarness.tap(GameHarness.POUND);
        GameHarness.tap(GameHarness.POUND);
        GameHarness.tap(GameHarness.POUND);
        GameHarness.tap(GameHarness.POUND);
        assertEquals(255, audio.volume);
    }

    /** The option commands set text speed and sound; the settings row 0 then survives a save and a read. */
    @Test
    public void optionCommandsReachSettingsAndSlot0() {
        GameScreen2 g = GameHarness.game();
        synchronized (Compression.lock) {
            // Speed 2 and sound off are the values written to record 0 below, before they are
            // changed to 0 and on.
            GameHarness.command(-72);
            GameHarness.command(-62);
            assertEquals(2, g.settings.textSpeed);
            assertFalse(g.sound.enabled);
            g.party.writeRecord(0);
            g.party.recordSets[0].push(1);
            GameHarness.command(-70);
            GameHarness.command(-61);
            assertEquals(0, g.settings.textSpeed);
            assertTrue(g.sound.enabled);
            // A fresh SaveManager reading record 0 brings back speed 2 and sound off, replacing
            // the values set just before.
            new SaveManager().readRecord(0);
            assertEquals(2, g.settings.textSpeed);
            assertFalse(g.sound.enabled);
            // Sound back on for the tests that follow.
            g.sound.setEnabled(true);
        }
    }

    /** Switching sound on in the options screen (ControlScreen, row 1) plays event 0: the scene's primary bank's clip. */
    @Test
    public void soundOnPlaysThePrimaryBanksClip() {
        final Widget menu = GameHarness.toMainMenu();
        final GameScreen2 g = GameHarness.game();
        // Sound is switched off first, so the toggle on row 1 has something to switch on.
        GameHarness.command(-62);
        GameHarness.command(-24);
        final ControlScreen options = (ControlScreen) GameHarness.waitForScreen(ControlScreen.class);
        // Both must hold: the keys act on the open rows, and the assertion compares against a clip
        // of the loaded primary bank.
        GameHarness.waitUntil("the rows are open and the primary bank loaded", new GameHarness.Check() {
            public boolean ok() {
                return options.currentAction.isActive() && g.sound.banks.primary.isLoaded();
            }
        });
        // DOWN moves to row 1, and RIGHT switches sound on there.
        GameHarness.tap(GameHarness.DOWN);
        GameHarness.tap(GameHarness.RIGHT);
        synchronized (Compression.lock) {
            assertTrue(g.sound.enabled);
            assertSame(g.sound.banks.primary.asset.nextValue(0), g.sound.player.clip);
        }
        // Leaving the options screen returns to the very menu object seen before.
        GameHarness.tap(GameHarness.SOFT_RIGHT);
        assertSame(menu, GameHarness.waitForScreen(Widget.class));
    }

    /**
     * Event 0 plays from the primary bank, 1 from the secondary, 2..11 from the battle bank (clips
     * 0..9); a missing bank or sound switched off plays nothing.
     */
    @Test
    public void eventsMapToBankClips() {
        final AssetHandle bank;
        synchronized (Compression.lock) {
            // Requested under the lock; the wait for loading follows outside it.
            bank = Compression.getPanel().load(SOUND_BANK, (short) 11, 0);
        }
        GameHarness.waitUntil("the sound bank loads", new GameHarness.Check() {
            public boolean ok() {
                return bank.isLoaded();
            }
        });
        synchronized (Compression.lock) {
            SoundPlayer3 sound = GameHarness.game().sound;
            FrameSet banks = sound.banks;
            // The session's banks, kept to be restored at the end.
            AssetHandle[] saved = {banks.primary, banks.secondary, banks.tertiary};
            banks.primary = bank;
            banks.secondary = null;
            banks.tertiary = bank;
            ObjectReader clips = bank.asset;
            sound.setEnabled(true);
            // Pairs {event, clip}: events 2..11 use clip event - 2 of the tertiary bank, so event
            // 7 plays clip 5; event 0 plays clip 0 of the primary.
            int[][] eventClip = {{0, 0}, {2, 0}, {3, 1}, {7, 5}, {11, 9}};
            for (int i = 0; i < eventClip.length; i++) {
                sound.playSound(eventClip[i][0]);
                assertSame("event " + eventClip[i][0], clips.nextValue(eventClip[i][1]), sound.player.clip);
            }
            // With no secondary bank, event 1 leaves the last clip (event 11's clip 9) in the
            // player.
            sound.playSound(1);
            assertSame("no secondary bank: nothing new", clips.nextValue(9), sound.player.clip);
            sound.setEnabled(false);
            sound.playSound(2);
            assertSame("sound off: nothing new", clips.nextValue(9), sound.player.clip);
            sound.setEnabled(true);
            // stop empties the player's clip.
            sound.stop();
            assertNull(sound.player.clip);
            banks.primary = saved[0];
            banks.secondary = saved[1];
            banks.tertiary = saved[2];
            // After the banks are restored, the bank this test loaded is released.
            RecordCache.releaseHolder(bank);
        }
    }
}
