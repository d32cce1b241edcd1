import static org.junit.Assert.assertEquals;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Draws a small scene (a clipping container holding two backgrounds and a text cell) through
 * GameCanvas.paint and ClippedPainter onto the Graphics of an MIDP image, and checks the dirty
 * rectangles the nodes report and the pixels that reach the image; then drives an ItemList with
 * keys through GameScene.handleKey (cursor, focus, wrap, fire on the focused row).
 */
public class SceneDrawTest
{
	/**
	 * Colours are 0xRRGGBB without alpha, the form rgb() returns, so they compare directly with
	 * read pixels.
	 */
	static final int BLUE = 0x0000ff, RED = 0xff0000, GREEN = 0x00ff00, YELLOW = 0xffff00, MAGENTA = 0xff00ff, BLACK = 0, WHITE = 0xffffff;

	GameCanvas canvas;
	ClippedPainter painter;
	Container box;
	Background back;
	Background corner;
	Cell label;
	SpriteItem stretched;

	@BeforeClass
	public static void device() throws Exception
	{
		// MicroEmulator's Image.createImage and Graphics go through the device on DeviceFactory,
		// so one is built once for the class before any image is made.
		EmulatorContext ctx = new EmulatorContext()
		{
			DisplayComponent dc = new NoUiDisplayComponent();
			InputMethod im = new J2SEInputMethod();
			DeviceDisplay dd = new J2SEDeviceDisplay(this);
			FontManager fm = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return dc; }
			public InputMethod getDeviceInputMethod() { return im; }
			public DeviceDisplay getDeviceDisplay() { return dd; }
			public FontManager getDeviceFontManager() { return fm; }
			// Resources are looked up on this test's class path.
			public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		DeviceImpl dev = DeviceImpl.create(ctx, SceneDrawTest.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class);
		DeviceFactory.setDevice(dev);
		// Built only for what its constructor does; the instance is dropped.
		new shs11();
		Compression.lock = new Object();
	}

	/**
	 * The sprite's size is the image's, cast to short, so images wider or taller than 32767 would
	 * not fit.
	 */
	static Sprite sprite(final Image img)
	{
		Sprite s = new Sprite()
		{
			public Image getImage()
			{
				return img;
			}
		};
		s.width = (short) img.getWidth();
		s.height = (short) img.getHeight();
		return s;
	}

	/** Two-glyph font: 'A' a green 4x6 block, 'B' a yellow one; advance 5, line height 8. */
	static TextMeasurer font()
	{
		return font(GREEN, YELLOW);
	}

	/** The same font with 'A' drawn in colour a and 'B' in colour b. */
	static TextMeasurer font(int a, int b)
	{
		// The sheet holds the glyphs side by side: 'A' in columns 0..3 in colour a, 'B' in columns
		// 4..7 in colour b, both 6 high.
		final Image sheet = Image.createImage(8, 6);
		Graphics g = sheet.getGraphics();
		g.setColor(a);
		g.fillRect(0, 0, 4, 6);
		g.setColor(b);
		g.fillRect(4, 0, 4, 6);
		SpriteFrame glyphs = new SpriteFrame();
		glyphs.sprite = sprite(sheet);
		glyphs.coords = new short[] {0, 0, 4, 6, 0, 0, 5, 8, 4, 0, 4, 6, 0, 0, 5, 8};
		LookupTable table = new LookupTable();
		table.header = new short[] {65, 2, 0, 1};
		table.metrics = new byte[] {0, 8, 0};
		TextMeasurer f = new TextMeasurer();
		f.fontMetrics = table;
		f.glyphSet = glyphs;
		return f;
	}

	@Before
	public void scene()
	{
		// A fresh app state and painter for every test, so nodes and dirty rectangles never carry
		// over from one test to the next.
		Compression.app = new ScreenState();
		painter = new ClippedPainter(new int[] {240, 320, 24});
		Compression.overlay = painter;
		GameScene root = new GameScene();
		canvas = new GameCanvas();
		box = new Container();
		// On screen the box covers x 20..119 and y 30..89; its children are clipped to this.
		box.setBounds((short) 20, (short) 30, (short) 100, (short) 60);
		box.clipping = true;
		box.setParent(root);
		back = new Background(box);
		back.setBounds(new short[] {0, 0, 100, 60});
		back.setColor(new short[] {0, 0, 255});
		corner = new Background(box);
		// On screen this is x 110..149, y 80..119; clipping to the box leaves only x 110..119, y
		// 80..89.
		corner.setBounds(new short[] {90, 50, 40, 40});
		corner.setColor(new short[] {255, 0, 0});
		label = new Cell();
		label.setFont(font());
		// On screen the cell starts at 30,40 (box 20,30 + 10,10).
		label.setBounds((short) 10, (short) 10, (short) 40, (short) 8);
		label.align = 1;
		label.setText(new CString("AB"), true);
		label.setParent(box);
		// a 2x2 image stretched to 40x20, overhanging the box's top right corner
		Image dot = Image.createImage(2, 2);
		Graphics g = dot.getGraphics();
		g.setColor(MAGENTA);
		g.fillRect(0, 0, 2, 2);
		stretched = new SpriteItem();
		stretched.hideAll();
		stretched.setTarget(sprite(dot));
		// On screen this is x 100..139, y 20..39; clipping to the box leaves x 100..119, y 30..39.
		stretched.setBounds((short) 80, (short) -10, (short) 40, (short) 20);
		stretched.setParent(box);
	}

	Image paint(Image into)
	{
		canvas.paint(into.getGraphics());
		return into;
	}

	/**
	 * getRGB gives 0xAARRGGBB; the mask drops alpha so an opaque pixel equals its 24-bit colour.
	 */
	static int rgb(Image img, int x, int y)
	{
		int[] px = new int[1];
		img.getRGB(px, 0, 1, x, y, 1, 1);
		return px[0] & 0xffffff;
	}

	@Test
	public void fullPaintClipsChildrenToTheBoxAndPlacesCentredTextAndStretchedImages()
	{
		Image img = paint(Image.createImage(240, 320));
		// A new mutable MIDP image is white, so black here shows the full paint covers the whole
		// screen, not only the nodes.
		assertEquals(BLACK, rgb(img, 5, 5));
		assertEquals(BLUE, rgb(img, 25, 35));
		// the red square overhangs the clipping box by 30 pixels right and below
		assertEquals(RED, rgb(img, 115, 85));
		assertEquals(BLACK, rgb(img, 125, 85));
		assertEquals(BLACK, rgb(img, 115, 95));
		// "AB" is 9 wide, so centred in 40 it starts 15 in: box 20 + cell 10 + 15
		assertEquals(BLUE, rgb(img, 44, 42));
		assertEquals(GREEN, rgb(img, 45, 42));
		// Glyphs are 6 high from the cell top at y 40, so y 45 is their last row and y 47 is
		// background.
		assertEquals(GREEN, rgb(img, 48, 45));
		assertEquals(YELLOW, rgb(img, 50, 42));
		assertEquals(BLUE, rgb(img, 50, 47));
		// the stretched image shows only inside the box
		assertEquals(MAGENTA, rgb(img, 110, 35));
		assertEquals(MAGENTA, rgb(img, 119, 30));
		assertEquals(BLACK, rgb(img, 110, 25));
		assertEquals(BLACK, rgb(img, 125, 35));
		// A full paint leaves no dirty rectangle listed.
		assertEquals(0, painter.rectCount);
	}

	@Test
	public void dirtyTrackingRepaintsOnlyTheMovedNodesOldAndNewBox()
	{
		paint(Image.createImage(240, 320));
		paint(Image.createImage(240, 320));
		painter.dirtyTracking = true;
		// moving within the box marks the old and the new screen box of the node
		corner.setPosition((short) 10, (short) 40);
		assertEquals(2, painter.rectCount);
		// Rectangles are in screen coordinates and not clipped to the box: old place 20+90, 30+50;
		// new place 20+10, 30+40.
		assertRect(0, 110, 80, 40, 40);
		assertRect(1, 30, 70, 40, 40);
		// a rectangle inside one already listed adds nothing
		corner.invalidate();
		assertEquals(2, painter.rectCount);
		Image img = paint(Image.createImage(240, 320));
		assertEquals(0, painter.rectCount);
		// the new box is red up to the container's bottom edge, the old corner is blue again
		assertEquals(RED, rgb(img, 35, 85));
		assertEquals(BLUE, rgb(img, 115, 85));
		// outside the dirty rectangles nothing is drawn over the fresh (white) image
		assertEquals(WHITE, rgb(img, 25, 35));
		// Inside the new dirty rectangle but below the box, so clipping keeps it unpainted.
		assertEquals(WHITE, rgb(img, 35, 95));
		assertEquals(WHITE, rgb(img, 125, 85));
	}

	@Test
	public void keysMoveTheListCursorAndTheFocusedRowTakesFire()
	{
		final int[] chosen = {0};
		// Only a -125 event with code 0 stores the source row's command; every -125 event is
		// reported as handled, any other as not handled.
		Container screen = new Container()
		{
			public boolean dispatchEvent(Drag src, int type, int code)
			{
				if (type == -125 && code == 0)
				{
					chosen[0] = ((ToggleButton) src).command;
				}
				return type == -125;
			}
		};
		screen.setParent(Compression.app.canvasState);
		ItemList list = new ItemList();
		list.setParent(screen);
		for (int i = 0; i < 3; i++)
		{
			ToggleButton row = new ToggleButton();
			row.setEnabled(true);
			// Rows carry commands 70, 71 and 72, so the last row answers 72.
			row.command = (short) (70 + i);
			RecordCache.insertAt(list, row, i);
		}
		list.setEnabled(true);
		GameScene scene = Compression.app.canvasState;
		// Enabling the list hands focus to the row under its cursor, row 0.
		assertEquals(list.items[0], scene.owner);
		scene.handleKey(2, false);
		scene.handleKey(2, true);
		// Key 2 moves the cursor from row 0 to row 1; focus and the pressed state move with it.
		assertEquals(1, list.cursor);
		assertEquals(list.items[1], scene.owner);
		assertEquals(true, list.getItem(1).pressed);
		assertEquals(false, list.getItem(0).pressed);
		// up from the first row stops there, or wraps to the last row
		list.setSelected(0);
		scene.handleKey(1, false);
		scene.handleKey(1, true);
		// With wrap off, up on row 0 leaves the cursor there; with wrap on it goes to the last
		// row, 2.
		assertEquals(0, list.cursor);
		list.wrap = true;
		scene.handleKey(1, false);
		scene.handleKey(1, true);
		assertEquals(2, list.cursor);
		// fire on the focused row reaches the screen as the row's release (-125, 0)
		scene.handleKey(5, false);
		scene.handleKey(5, true);
		assertEquals(72, chosen[0]);
		// a disabled list, or a detached one, gives the keys back to the scene
		list.setEnabled(false);
		assertEquals(scene, scene.owner);
		list.setEnabled(true);
		// Re-enabling gives focus to the cursor's row, 2, not to row 0.
		assertEquals(list.items[2], scene.owner);
		screen.setParent(null);
		assertEquals(scene, scene.owner);
	}

	void assertRect(int i, int x, int y, int w, int h)
	{
		// Compared as one string, so a failure shows all four values at once.
		assertEquals("rect " + i, x + "," + y + "," + w + "," + h,
			painter.rectX[i] + "," + painter.rectY[i] + "," + painter.rectW[i] + "," + painter.rectH[i]);
	}

	/** A tagged run ("<1>", as Compression.appendTag marks the puzzle's letters) draws in the second font. */
	@Test
	public void markupDrawsTheTaggedLetterInTheSecondFont()
	{
		label.setFonts(new TextMeasurer[] {font(), font(RED, MAGENTA)}, (short) 2);
		label.setText(new CString("A<1>A</>A"), true);
		Image img = paint(Image.createImage(240, 320));
		// "AAA" is 14 wide, so centred in 40 it starts 13 in: box 20 + cell 10 + 13
		assertEquals(GREEN, rgb(img, 43, 42));
		assertEquals(RED, rgb(img, 48, 42));
		assertEquals(GREEN, rgb(img, 53, 42));
	}

	/** A negative length draws to the end, so an empty text draws nothing. */
	@Test
	public void emptyTextDrawnToItsEndDrawsNothing()
	{
		// There is no assert: the test passes as long as drawText throws nothing on an empty text
		// with length -1.
		font().drawText(painter, new CString(""), (short) 0, (short) 0, (short) 40, 0, -1);
	}

	@Test
	public void wrappedCellBreaksAtSpacesAndGrows()
	{
		label.align = 0;
		label.setWrap(true);
		label.setText(new CString("AB BA"), true);
		// Width 12 fits "AB" (9 wide) but not "AB BA", so the text wraps onto two lines of 8 and
		// the height grows from 8 to 16.
		label.setSize((short) 12, (short) 8);
		assertEquals(2, label.lineCount);
		assertEquals(16, label.height);
		Image img = paint(Image.createImage(240, 320));
		assertEquals(GREEN, rgb(img, 30, 40));
		assertEquals(YELLOW, rgb(img, 30, 48));
		assertEquals(GREEN, rgb(img, 36, 48));
	}
}
