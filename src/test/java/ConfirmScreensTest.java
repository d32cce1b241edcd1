/*
 * Each test starts from the title menu reached by command -84, remembers that widget, pushes a
 * confirm screen straight onto the navigation stack and shows it. It waits until the dialog's
 * action is active and answers with keys. It then expects the same title widget to be shown again,
 * with the stack back to depth 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The generic confirm screens, pushed and shown as the command interpreter does: LabelWidget
 * (ConfirmScreen with two answers, "%%%%" in its message replaced by a label) and ProfileScreen
 * (ConfirmPanel answered by the left soft key).
 */
public class ConfirmScreensTest {
    /**
     * Fetched once after start; every test uses the same game, so this stack is shared.
     */
    private static ScreenStack stack;
    private Widget title;

    @BeforeClass
    public static void startGame() {
        GameHarness.start();
        stack = GameHarness.game().inputs.valueStack;
    }

    @Before
    public void toTitleMenu() {
        GameHarness.command(-84);
        GameHarness.waitForScreen(Widget.class);
        // Kept so that each test can check the answer returns to this exact widget.
        title = GameHarness.settle();
    }

    private static void push(Widget w) {
        // The stack write and the show happen under the game lock, so the game thread never sees a
        // half-pushed stack.
        synchronized (Compression.lock) {
            stack.screens[stack.depth++] = w;
            GameHarness.host().show(w);
        }
    }

    private static void waitOpen(final BattleScreen2 action) {
        // Keys are tapped only after the dialog reports active.
        GameHarness.waitUntil("the dialog is open", new GameHarness.Check() {
            public boolean ok() {
                return action.isActive();
            }
        });
    }

    @Test
    public void labelGoesIntoTheMessageAndTheAnswerIsACommand() {
        // Message 11 of the confirm texts, answers 7 (-84 main menu) and 8 (-74 back).
        push(new LabelWidget(40, 884763, -84, -74, 11, 0, -74, RecordCache.fromString("the game")));
        LabelWidget quit = (LabelWidget) GameHarness.waitForScreen(LabelWidget.class);
        ConfirmScreen dialog = (ConfirmScreen) quit.currentAction;
        waitOpen(dialog);
        CString message = dialog.panel.getText();
        assertEquals("QUIT THE GAME?", RecordCache.toJavaString(message, 0, RecordCache.stringLength(message.data)));
        assertEquals(2, dialog.items.count);
        // DOWN moves to the second answer (8, back), and FIRE picks it.
        GameHarness.tap(GameHarness.DOWN);
        GameHarness.tap(GameHarness.FIRE);
        assertSame(title, GameHarness.waitForScreen(Widget.class));
        // Depth 1 means the pushed dialog has been popped and only the title remains.
        assertEquals(1, stack.depth);
    }

    @Test
    public void profileScreenAnswersByTheLeftSoftKey() {
        push(new ProfileScreen(41, 3, -74));
        ProfileScreen profile = (ProfileScreen) GameHarness.waitForScreen(ProfileScreen.class);
        ConfirmPanel panel = (ConfirmPanel) profile.currentAction;
        waitOpen(panel);
        // The left slider carries the -74 given to the constructor.
        assertEquals(-74, profile.leftSlider.display.command);
        assertTrue(profile.leftSlider.display.visible);
        GameHarness.tap(GameHarness.SOFT_LEFT);
        assertSame(title, GameHarness.waitForScreen(Widget.class));
        assertEquals(1, stack.depth);
    }
}
