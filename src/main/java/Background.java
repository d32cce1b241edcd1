/** Solid colour rectangle filling its box. */
public final class Background extends Drag
{
	public short[] color;

	public Background()
	{
		this.color = new short[3];
	}

	/** Creates the rectangle and attaches it to parent. */
	public Background(Container parent)
	{
		this();
		setParent(parent);
	}

	/** Colour {r, g, b}. */
	public final void setColor(short[] rgb)
	{
		this.color = rgb;
		invalidate();
	}

	/** Box {x, y, width, height}. */
	public final void setBounds(short[] rect)
	{
		setBounds(rect[0], rect[1], rect[2], rect[3]);
	}

	public final void draw(Canvas2 c)
	{
		short cx = c.clipX;
		short cy = c.clipY;
		short cw = c.clipWidth;
		short ch = c.clipHeight;
		int bx = c.translateX + this.x;
		int by = c.translateY + this.y;
		// Intersects the box, in absolute coordinates, with the current clip; if the result is
		// empty, nothing is drawn.
		int left = bx > cx ? bx : cx;
		int top = by > cy ? by : cy;
		int right = bx + this.width < cx + cw ? bx + this.width : cx + cw;
		int bottom = by + this.height < cy + ch ? by + this.height : cy + ch;
		if (right > left && bottom > top)
		{
			// fill paints the whole clip, so the clip is narrowed to the box first.
			c.setClip((short) (left - c.translateX), (short) (top - c.translateY), (short) (right - left), (short) (bottom - top));
			c.fill(this.color);
			// Restores the caller's clip; setClip adds the translation, so the absolute values are
			// converted back first.
			c.setClip((short) (cx - c.translateX), (short) (cy - c.translateY), cw, ch);
		}
	}

	/** Record layout (type 76): the node part (see Drag.load), then red, green and blue as three bytes (0..255). */
	public final void load(ObjectReader r)
	{
		super.load(r);
		this.color = new short[3];
		for (int i = 0; i < 3; i++)
		{
			// The mask maps the signed byte onto 0..255; byte -1 becomes 255.
			this.color[i] = (short) (r.reader.readByte() & 255);
		}
	}
}
