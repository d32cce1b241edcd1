import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The start as the MIDlet runs it: -86 stacks the main menu, the sound prompt and the splash; the
 * splash leaves by itself after 3 s, the prompt by its answer.
 */
public class StartScreensTest {

    @Test
    public void splashThenSoundPromptThenMainMenu() {
        // This class starts the game itself and sends the start commands by hand, without waiting
        // for the MIDlet's own start.
        GameHarness.start();
        final ScreenStack stack = GameHarness.game().inputs.valueStack;
        // What GameScreen2 sends at start, on an empty stack (-60), with the sound on (-61).
        GameHarness.command(-60);
        GameHarness.command(-61);
        GameHarness.command(-86);
        GameHarness.waitForScreen(MenuScreen5.class);
        // Three screens are stacked: the main menu, the sound prompt and the splash on top.
        assertEquals(3, stack.depth);
        long shown = System.currentTimeMillis();
        GameHarness.waitForScreen(StatusBar.class);
        // The check uses 2000 ms, a margin under the 3 s the splash stays.
        assertTrue(System.currentTimeMillis() - shown > 2000);
        assertEquals(2, stack.depth);
        // The main menu (kind -16) is at the bottom of the stack.
        assertEquals(-16, stack.screens[0].kind);
        // The prompt lists "Yes" (-61) and "No" (-62); down, then fire answers "No".
        final ConfirmScreen prompt = (ConfirmScreen) ((StatusBar) GameHarness.current()).currentAction;
        GameHarness.waitUntil("the prompt is open", new GameHarness.Check() {
            public boolean ok() {
                return prompt.isActive();
            }
        });
        assertEquals(-61, prompt.items.getItem(0).command);
        GameHarness.tap(GameHarness.DOWN);
        GameHarness.tap(GameHarness.FIRE);
        // Once the prompt is answered, the main menu at the bottom is current again.
        assertSame(stack.screens[0], GameHarness.waitForScreen(Widget.class));
        assertFalse(GameHarness.game().sound.enabled);
        assertEquals(1, stack.depth);
    }
}
