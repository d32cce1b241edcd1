import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The options screen (ControlScreen, -24): its rows (text speed, sound, play mode, preview) move
 * with up/down and change their setting with left/right; back returns to the main menu.
 */
public class OptionsScreenTest {

    /**
     * One pass through the options rows. Row 0 changes the text speed and row 1 the sound, and
     * back must return the same main-menu instance.
     */
    @Test
    public void rowsChangeTheGameSettings() {
        GameHarness.start();
        GameHarness.command(-84);
        GameHarness.waitForScreen(Widget.class);
        Widget menu = GameHarness.settle();
        // Slow text (-70), sound on (-61), then OPTIONS (-24).
        GameHarness.command(-70);
        GameHarness.command(-61);
        GameHarness.command(-24);
        final ControlScreen options = (ControlScreen) GameHarness.waitForScreen(ControlScreen.class);
        // The taps below assume the rows already take input. The wait holds until the screen's
        // current action is active.
        GameHarness.waitUntil("the rows are open", new GameHarness.Check() {
            public boolean ok() {
                return options.currentAction.isActive();
            }
        });
        GameScreen2 game = GameHarness.game();
        // Row 0 is the text speed, row 1 the sound.
        GameHarness.tap(GameHarness.RIGHT);
        assertEquals(1, game.settings.textSpeed);
        GameHarness.tap(GameHarness.DOWN);
        GameHarness.tap(GameHarness.LEFT);
        assertFalse(game.sound.enabled);
        GameHarness.tap(GameHarness.SOFT_RIGHT);
        // assertSame, not a type check: back must return the very menu object shown before
        // OPTIONS.
        assertSame(menu, GameHarness.waitForScreen(Widget.class));
    }
}
