/**
 * Renderer state: translation, clip (absolute), and the list of dirty rectangles that
 * GameCanvas.paint merges and redraws. Subclasses implement the drawing primitives.
 * Blit flags: bit 16 mirrors Y, bit 17 mirrors X, bit 18 turns a quarter (width and height swap),
 * bit 19 stretches the width and bit 20 the height to the destination box.
 */
public abstract class Canvas2
{
	public short translateX;
	public short translateY;
	public short clipX;
	public short clipY;
	public short clipWidth;
	public short clipHeight;
	public boolean clipDisabled;
	/** {width, height, dirty-rectangle capacity}. */
	public int[] size;
	/** Screen area {x, y, width, height}. */
	public short[] viewport;
	public boolean dirtyTracking;
	public int rectCount;
	public int rectCursor;
	public short[] rectX;
	public short[] rectY;
	public short[] rectW;
	public short[] rectH;
	public int[] rectArea;
	/** Extra area a merged rectangle may cover beyond the two it replaces. */
	public int mergeSlack;
	/** Number of coming frames that are cleared to black first. */
	public int clearFrames;

	public Canvas2(int[] dims)
	{
		this.size = dims;
		int n = dims[2];
		this.rectX = new short[n];
		this.rectY = new short[n];
		this.rectW = new short[n];
		this.rectH = new short[n];
		this.rectArea = new int[n];
		// The viewport starts as the whole screen, and dirty rectangles are cut to it.
		this.viewport = new short[] {0, 0, (short) dims[0], (short) dims[1]};
		this.clipWidth = (short) dims[0];
		this.clipHeight = (short) dims[1];
		// Eight screen-width rows of slack; a 240-wide screen allows 1920 extra pixels.
		this.mergeSlack = dims[0] * 8;
		this.clearFrames = 2;
		this.dirtyTracking = false;
	}

	/** Sets the clip; x and y are relative to the current translation. */
	public void setClip(short x, short y, short w, short h)
	{
		// Stored as absolute values: with translation (10, 20), setClip(0, 0, w, h) puts the clip
		// at (10, 20).
		this.clipX = (short) (x + this.translateX);
		this.clipY = (short) (y + this.translateY);
		this.clipWidth = w;
		this.clipHeight = h;
	}

	/** Adds an absolute rectangle to the dirty list, cut to the viewport. A full list becomes one full-screen rectangle. */
	public final void addDirtyRect(short x, short y, short w, short h)
	{
		short[] v = this.viewport;
		int left = x > v[0] ? x : v[0];
		int top = y > v[1] ? y : v[1];
		int right = x + w < v[0] + v[2] ? x + w : v[0] + v[2];
		int bottom = y + h < v[1] + v[3] ? y + h : v[1] + v[3];
		// Empty rectangles, and rectangles wholly outside the viewport, are dropped.
		if (right <= left || bottom <= top)
		{
			return;
		}
		// A rectangle already covered by one in the list adds nothing.
		for (int i = 0; i < this.rectCount; i++)
		{
			if (left >= this.rectX[i] && top >= this.rectY[i] && right <= this.rectX[i] + this.rectW[i] && bottom <= this.rectY[i] + this.rectH[i])
			{
				return;
			}
		}
		// When the list is full, it is emptied and replaced by one viewport-sized rectangle that
		// covers every earlier entry.
		if (this.rectCount == this.rectX.length)
		{
			this.rectCount = 0;
			left = v[0];
			top = v[1];
			right = v[0] + v[2];
			bottom = v[1] + v[3];
		}
		int i = this.rectCount++;
		this.rectX[i] = (short) left;
		this.rectY[i] = (short) top;
		this.rectW[i] = (short) (right - left);
		this.rectH[i] = (short) (bottom - top);
		this.rectArea[i] = (right - left) * (bottom - top);
	}

	/** Fills the clip with the colour {r, g, b}. */
	public abstract void fill(short[] rgb);

	/** Blits w x h pixels from (srcX, srcY) of s to the absolute point (x, y); see the flag bits above. */
	public abstract void drawSprite(Sprite s, short x, short y, int srcX, int srcY, short w, short h, int flags);

	/**
	 * Draws the part (srcX, srcY, srcW, srcH) of s, which sits at (offX, offY) inside a frame of
	 * fw x fh, into the box (dx, dy, dw, dh) relative to the translation; flags 0x80000 and 0x100000
	 * scale the frame's width and height to the box.
	 */
	public abstract void drawStretched(Sprite s, short fw, short fh, short offX, short offY, short srcX, short srcY, short srcW, short srcH, short dx, short dy, short dw, short dh, int flags);
}
