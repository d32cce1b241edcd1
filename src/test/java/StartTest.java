import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The start: shs11 opens the splash, the sound prompt and the main menu; keys move through
 * the menu, an entry opens its screen, back returns and the QUIT entry (-73) ends the MIDlet.
 * The MIDlet ends here, so this class runs alone in its JVM (as surefire runs every test class).
 */
public class StartTest {
    /**
     * The casts throw ClassCastException if the menu record's layout differs from the one
     * described below.
     */
    private static ItemList menuList(Widget menu) {
        // main menu record 229383: content child 0 is the panel, its child 2 the list of entries
        return (ItemList) ((Container) menu.content.getChild(0)).getChild(2);
    }

    private static int selected(final Widget menu) {
        // The cursor is read under the game lock so it is not read halfway through a key.
        synchronized (Compression.lock) {
            return menuList(menu).cursor;
        }
    }

    @Test
    public void startReachesTheMainMenuAndKeysDriveIt() {
        GameScreen2 game = GameHarness.start();
        assertTrue("splash first", GameHarness.current() instanceof MenuScreen5);

        // the splash leaves by itself; the sound prompt answers "No" with down + fire
        GameHarness.waitForScreen(StatusBar.class);
        GameHarness.waitForRow();
        GameHarness.tap(GameHarness.DOWN);
        GameHarness.tap(GameHarness.FIRE);
        final Widget menu = GameHarness.waitForScreen(Widget.class);
        assertEquals(-16, menu.kind);
        // The splash and the prompt are gone; only the main menu is left on the stack.
        assertEquals(1, game.inputs.valueStack.depth);
        assertFalse(game.sound.enabled);
        GameHarness.waitForRow();

        // PLAY, OPTIONS, INFO, ...: two downs select INFO, fire opens it, back returns
        assertEquals(0, selected(menu));
        GameHarness.tap(GameHarness.DOWN);
        GameHarness.tap(GameHarness.DOWN);
        assertEquals(2, selected(menu));
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitForScreen(MainScreen.class);
        // The INFO screen sits on top of the menu.
        assertEquals(2, game.inputs.valueStack.depth);
        GameHarness.tap(GameHarness.CLEAR);
        assertSame(menu, GameHarness.waitForScreen(Widget.class));
        GameHarness.waitForRow();

        // the menu is parsed afresh on each visit: up wraps from PLAY to QUIT, which ends the MIDlet
        assertEquals(0, selected(menu));
        GameHarness.tap(GameHarness.UP);
        // Cursor 4 is QUIT, the last of the five entries (0..4).
        assertEquals(4, selected(menu));
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("the MIDlet has ended", new GameHarness.Check() {
            public boolean ok() {
                return GameHarness.finished();
            }
        });
    }
}
