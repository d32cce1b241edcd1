/*
 * Drives the game's command dispatch (game.inputs) through GameHarness and checks how deep its
 * ScreenStack is and which screen ends up shown. Every test starts from toMainMenu, so a depth of
 * 1 with the menu alone is the baseline. Tests that call dispatchCommand directly or change the
 * game's owner field do so inside Compression.lock.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The navigation rules the start rests on: ActionInterpreter, its ScreenStack and ScreenHost. */
public class NavigationTest {
    /**
     * Reads the stack depth without taking the lock. Callers use it only after the screens have
     * settled or while they already hold the lock.
     */
    private static int depth() {
        return GameHarness.game().inputs.valueStack.depth;
    }

    @Test
    public void unknownCommandIsNotHandledAndKeepsTheScreens() {
        Widget menu = GameHarness.toMainMenu();
        // Code 9999 is not handled: dispatch returns false, the depth stays at 1, and settle still
        // returns the same menu object.
        assertFalse(GameHarness.command(9999));
        assertEquals(1, depth());
        assertSame(menu, GameHarness.settle());
    }

    @Test
    public void aNewScreenFirstDropsTransientScreensFromTheTop() {
        Widget menu = GameHarness.toMainMenu();
        synchronized (Compression.lock) {
            // 54 is a transient detail screen (kinds 26-39, 47-54); the About screen replaces it
            GameScreen2 game = GameHarness.game();
            assertTrue(game.inputs.dispatchCommand(54));
            assertEquals(54, GameHarness.top().kind);
            // After this dispatch the depth is 2 with the menu in screen 0, so screen 54 was
            // removed, not left under About.
            assertTrue(game.inputs.dispatchCommand(16));
            assertEquals(2, depth());
            assertSame(menu, game.inputs.valueStack.screens[0]);
        }
        // The identity check confirms that the About screen found by waiting is the one still
        // shown once things settle.
        assertTrue(GameHarness.waitForScreen(ManifestBuilderScreen.class) == GameHarness.settle());
    }

    @Test
    public void mainMenuCommandReplacesTheWholeStack() {
        Widget menu = GameHarness.toMainMenu();
        GameHarness.command(16);
        GameHarness.waitForScreen(ManifestBuilderScreen.class);
        GameHarness.command(-24);
        GameHarness.waitForScreen(ControlScreen.class);
        // The stack is menu, About, then the screen opened by -24, three deep.
        assertEquals(3, depth());
        Widget fresh = GameHarness.toMainMenu();
        // Going to the main menu builds a new menu instance and leaves it alone on the stack,
        // rather than popping back to the old one.
        assertNotSame(menu, fresh);
        assertEquals(1, depth());
    }

    @Test
    public void aScreenThatPostsWhileEnteringIsLeftCleanly() {
        GameHarness.toMainMenu();
        // with no catalogue loaded the catalogue screen (32) posts 53 while it is linked: the
        // download screen replaces it; leaving that one later must work
        GameHarness.command(32);
        GameHarness.waitForScreen(MenuScreen4.class);
        // The top screen's kind is 55 even though 32 was the command sent.
        assertEquals(55, GameHarness.top().kind);
        GameHarness.command(16);
        assertSame(GameHarness.top(), GameHarness.waitForScreen(ManifestBuilderScreen.class));
    }

    @Test
    public void keysGivenBackToTheSceneStillReachTheShownScreen() {
        GameHarness.toMainMenu();
        GameHarness.command(16);
        final Widget about = GameHarness.waitForScreen(ManifestBuilderScreen.class);
        GameHarness.waitForRow();
        synchronized (Compression.lock) {
            // what Drag.dismiss does when a focused part goes away
            GameHarness.game().owner = GameHarness.game();
        }
        // Even with the game itself set as owner, CLEAR must still reach the About screen and take
        // the game back.
        GameHarness.tap(GameHarness.CLEAR);
        GameHarness.waitUntil("back returns to the main menu", new GameHarness.Check() {
            public boolean ok() {
                // Both conditions are needed: the current screen is no longer About, and it is a
                // main-menu screen (kind -16).
                return GameHarness.current() != about && GameHarness.current().kind == -16;
            }
        });
        assertEquals(1, depth());
    }
}
