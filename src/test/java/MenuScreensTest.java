import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Screens the command interpreter opens from the main menu (its rows and the soft keys send these
 * codes), and back (-74) through the screen stack.
 */
public class MenuScreensTest {
    private static ScreenStack stack;

    @BeforeClass
    public static void startGame() {
        GameHarness.start();
        // Taken once; it is the same stack object in every test.
        stack = GameHarness.game().inputs.valueStack;
    }

    /** Every test starts on the main menu, alone on the stack (-84: go to the main menu). */
    @Before
    public void toTitleMenu() {
        // Resets the stack from any screen a previous test left open.
        GameHarness.command(-84);
        GameHarness.waitForScreen(Widget.class);
        GameHarness.settle();
        assertEquals(1, stack.depth);
    }

    private static String text(Cell cell) {
        CString t = cell.getText();
        // Converts up to the length stringLength finds in the data, which is not necessarily the
        // array length.
        return RecordCache.toJavaString(t, 0, RecordCache.stringLength(t.data));
    }

    private static void waitOpen(final BattleScreen2 action) {
        GameHarness.waitUntil("the screen's dialog is open", new GameHarness.Check() {
            public boolean ok() {
                return action.isActive();
            }
        });
    }

    @Test
    public void aboutShowsTheMidletVersionAndBackReturns() {
        final Widget menu = GameHarness.current();
        // The fourth row of the main menu is ABOUT (16).
        GameHarness.tap(GameHarness.DOWN);
        GameHarness.tap(GameHarness.DOWN);
        GameHarness.tap(GameHarness.DOWN);
        GameHarness.tap(GameHarness.FIRE);
        ManifestBuilderScreen about = (ManifestBuilderScreen) GameHarness.waitForScreen(ManifestBuilderScreen.class);
        MainMenuScreen page = (MainMenuScreen) about.currentAction;
        waitOpen(page);
        // The first item's text must contain the manifest's MIDlet-Version.
        assertTrue(text((Cell) page.list.items[0]).indexOf(Compression.midlet.getAppProperty("MIDlet-Version")) >= 0);
        // Soft keys: no left key, back on the right.
        assertFalse(about.leftSlider.display.visible);
        assertEquals(-74, about.rightSlider.display.command);
        GameHarness.tap(GameHarness.SOFT_RIGHT);
        assertSame(menu, GameHarness.waitForScreen(Widget.class));
        assertEquals(1, stack.depth);
    }

    @Test
    public void infoScreenClosesByItsKeyThenBack() {
        GameHarness.command(15);
        MainScreen info = (MainScreen) GameHarness.waitForScreen(MainScreen.class);
        ChoiceScreen choice = (ChoiceScreen) info.currentAction;
        waitOpen(choice);
        // The main menu and the info screen.
        assertEquals(2, stack.depth);
        // The text is wider than the box, so it wraps onto more lines.
        assertTrue(((Cell) choice.list.items[0]).lineCount > 1);
        // -22 closes the text box; the scene gets the key back and passes it on (no screen for -22).
        synchronized (Compression.lock) {
            assertTrue(info.checkPermission(-22));
        }
        GameHarness.waitUntil("the text box is closed", new GameHarness.Check() {
            public boolean ok() {
                return ((MainScreen) GameHarness.current()).currentAction.isIdle();
            }
        });
        assertSame(info, GameHarness.current());
        GameHarness.command(-74);
        // Back returns to the main menu.
        GameHarness.waitForScreen(Widget.class);
    }

    @Test
    public void unknownCommandLeavesTheScene() {
        Widget menu = GameHarness.current();
        // 999 has no screen: dispatch reports it unhandled and pushes nothing.
        assertFalse(GameHarness.command(999));
        assertEquals(1, stack.depth);
        assertSame(menu, GameHarness.settle());
    }

    @Test
    public void mainMenuCommandDropsTheStackedScreens() {
        GameHarness.command(16);
        GameHarness.waitForScreen(ManifestBuilderScreen.class);
        GameHarness.command(15);
        GameHarness.waitForScreen(MainScreen.class);
        // The main menu, About and info.
        assertEquals(3, stack.depth);
        GameHarness.command(-84);
        GameHarness.waitForScreen(Widget.class);
        assertEquals(1, stack.depth);
    }
    /** On the episode screen the focused row shows frame 1 of its sprite, the others frame 0. */
    @Test
    public void episodeRowsShowTheFocusedOne() {
        GameHarness.command(20);
        SaveSlotScreen stories = (SaveSlotScreen) GameHarness.waitForScreen(SaveSlotScreen.class);
        GameHarness.waitForRow();
        GameHarness.tap(GameHarness.DOWN);
        synchronized (Compression.lock) {
            for (int i = 0; i < stories.list.count; i++) {
                // Only the row under the cursor shows frame 1; the DOWN tap has moved the cursor
                // off the first row.
                assertEquals("row " + i, i == stories.list.cursor ? 1 : 0, ((FrameSprite) stories.list.getItem(i).getChild(0)).frameIndex);
            }
        }
    }

    /** The episode screen (PLAY, 20 -> 22) keeps its CONTINUE row (mode 18) only while the story slot holds data. */
    @Test
    public void continueRowOnlyWithAStorySlot() {
        // The slot is empty on the first open. -84 then returns to the main menu so the screen is
        // built again with data.
        assertFalse(continueOffered(false));
        GameHarness.command(-84);
        GameHarness.waitForScreen(Widget.class);
        assertTrue(continueOffered(true));
    }

    private static boolean continueOffered(boolean saved) {
        synchronized (Compression.lock) {
            // Set before command 20, since the episode screen builds its rows from the slot when
            // it opens.
            GameHarness.game().party.recordSets[0].getSlot(3).setHasData(saved);
        }
        GameHarness.command(20);
        final SaveSlotScreen stories = (SaveSlotScreen) GameHarness.waitForScreen(SaveSlotScreen.class);
        GameHarness.waitForRow();
        synchronized (Compression.lock) {
            // Cleared again once the rows are built, so the flag does not carry into later tests;
            // the built rows keep what they read.
            GameHarness.game().party.recordSets[0].getSlot(3).setHasData(false);
            for (int i = 0; i < stories.list.count; i++) {
                if (stories.list.getItem(i).mode == 18) {
                    return true;
                }
            }
            return false;
        }
    }
}
