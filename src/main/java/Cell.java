/**
 * Text label node. The text is broken into lines at line feeds and, when wrap is set, at spaces
 * so that each line fits the width; a wrapped cell takes the height of its lines.
 * align: 0 left, 1 centre, 2 right.
 */
public class Cell extends Drag
{
	public TextMeasurer font;
	public TextMeasurer[] fonts;
	public short fontCount;
	public CString text;
	public boolean wrap;
	public byte align;
	public int style;
	public boolean enabled = true;
	public int lineCount;
	/**
	 * The line tables start with room for 4 lines and double when full.
	 */
	private short[] lineStart = new short[4];
	private short[] lineLength = new short[4];
	private boolean layoutDirty = true;
	private short laidWidth = -1;

	public final void setText(CString text, boolean relayout)
	{
		this.text = text;
		this.layoutDirty = true;
		if (relayout)
		{
			invalidate();
		}
	}

	public final CString getText()
	{
		return this.text;
	}

	public final void setFont(TextMeasurer f)
	{
		this.font = f;
		this.fonts = null;
		this.fontCount = 0;
		this.layoutDirty = true;
		invalidate();
	}

	/** Several fonts; the text draws in the first one, and a tag "<k>" switches to fonts[k] (see drawRun). */
	public final void setFonts(TextMeasurer[] fonts, short count)
	{
		this.fonts = fonts;
		this.fontCount = count;
		this.font = count > 0 ? fonts[0] : null;
		this.layoutDirty = true;
		invalidate();
	}

	public final void setWrap(boolean w)
	{
		if (w != this.wrap)
		{
			this.wrap = w;
			this.layoutDirty = true;
			invalidate();
		}
	}

	public void setStyle(int style)
	{
		if (style != this.style)
		{
			this.style = style;
			invalidate();
		}
	}

	/** A disabled cell keeps its layout but draws no text. */
	public final void setEnabled(boolean e)
	{
		if (e != this.enabled)
		{
			this.enabled = e;
			invalidate();
		}
	}

	/** Re-lays the lines when the text, font, wrap or width changed, then repaints. */
	public void invalidate()
	{
		super.invalidate();
		// For a wrapped cell, layoutLines may change the height. The second call then marks the
		// new box, while the first marked the old one.
		if ((this.layoutDirty || this.laidWidth != this.width) && layoutLines())
		{
			super.invalidate();
		}
	}

	private int lineHeight()
	{
		// Throws when font is null, so callers check font first.
		return ((LookupTable) this.font.fontMetrics).metrics[1];
	}

	/** Returns true when the height changed. */
	private boolean layoutLines()
	{
		this.layoutDirty = false;
		this.laidWidth = this.width;
		this.lineCount = 0;
		if (this.text == null || this.font == null)
		{
			return false;
		}
		byte[] d = this.text.data;
		int len = RecordCache.stringLength(d);
		int start = 0;
		// Empty text gives no lines. A trailing line feed adds no empty line, but "a\n\nb" gives
		// three lines with an empty middle one.
		while (start < len)
		{
			int end = start;
			int lastSpace = -1;
			while (end < len && d[end] != 10)
			{
				// The run start..end inclusive is measured. The line's first character is never
				// tested, so every line holds at least one character, even one wider than the
				// cell.
				if (this.wrap && end > start && drawRun(null, start, end - start + 1, 0, 0) > this.width)
				{
					break;
				}
				if (d[end] == 32)
				{
					lastSpace = end;
				}
				end++;
			}
			int next = end;
			// A line feed ends the line and is not part of any line.
			if (end < len && d[end] == 10)
			{
				next = end + 1;
			}
			else if (end < len && lastSpace > start)
			{
				// A wrap break goes back to the last space after the line's first character, and
				// that space is dropped. Without such a space, the word is cut where it
				// overflowed.
				end = lastSpace;
				next = lastSpace + 1;
			}
			if (this.lineCount == this.lineStart.length)
			{
				short[] s = new short[this.lineCount * 2];
				short[] l = new short[this.lineCount * 2];
				System.arraycopy(this.lineStart, 0, s, 0, this.lineCount);
				System.arraycopy(this.lineLength, 0, l, 0, this.lineCount);
				this.lineStart = s;
				this.lineLength = l;
			}
			this.lineStart[this.lineCount] = (short) start;
			this.lineLength[this.lineCount] = (short) (end - start);
			this.lineCount++;
			start = next;
		}
		// Only a wrapped cell resizes; for example, 3 lines at line height 12 set the height to
		// 36.
		if (this.wrap)
		{
			short h = (short) (this.lineCount * lineHeight());
			if (h != this.height)
			{
				this.height = h;
				return true;
			}
		}
		return false;
	}

	public void draw(Canvas2 c)
	{
		if (!this.enabled || this.text == null || this.font == null)
		{
			return;
		}
		// The width may have changed since the last layout without a call to invalidate.
		if (this.layoutDirty || this.laidWidth != this.width)
		{
			layoutLines();
		}
		int lh = lineHeight();
		for (int i = 0; i < this.lineCount; i++)
		{
			int n = this.lineLength[i];
			// An empty line keeps its height but draws nothing.
			if (n <= 0)
			{
				continue;
			}
			int lx = 0;
			if (this.align != 0)
			{
				int w = drawRun(null, this.lineStart[i], n, 0, 0);
				// With width 100 and a 60-wide line, centring gives 20 and right alignment 40; a
				// line wider than the cell gets a negative offset.
				lx = this.align == 1 ? (this.width - w) / 2 : this.width - w;
			}
			drawRun(c, this.lineStart[i], n, this.x + lx, this.y + i * lh);
		}
	}

	/**
	 * Draws the n bytes at start at (x, y), or only measures them when c is null, and returns their
	 * width. With several fonts the run starts in fonts[0], a tag "<k>" switches to fonts[k] and
	 * "</>" back to fonts[0]; the tags are neither drawn nor measured.
	 */
	private int drawRun(Canvas2 c, int start, int n, int x, int y)
	{
		byte[] d = this.text.data;
		TextMeasurer f = this.font;
		int end = start + n;
		int w = 0;
		while (start < end)
		{
			int stop = start;
			// Without a font list, '<' is ordinary text.
			while (stop < end && (d[stop] != 60 || this.fonts == null))
			{
				stop++;
			}
			if (c != null && stop > start)
			{
				f.drawText(c, this.text, (short) (x + w), (short) y, this.width, start, stop - start);
			}
			// Only the run's last glyph is measured as the last one; a space before a tag keeps its width.
			w += f.measureText(this.text, start, stop - start, stop == end, true);
			if (stop < end)
			{
				if (stop > start && d[stop - 1] == 32)
				{
					w += f.measureChar((byte) 32, false, false, false);
				}
				// A '/' after '<' returns to the base font. Otherwise the single digit after '<'
				// indexes fonts, so "<2>" picks fonts[2].
				f = d[stop + 1] == 47 ? this.font : this.fonts[d[stop + 1] - 48];
				// Skips the tag through its closing '>'.
				while (stop < end && d[stop] != 62)
				{
					stop++;
				}
				stop++;
			}
			start = stop;
		}
		return w;
	}

	/**
	 * Record layout (type 71): the node part (see Drag.load), the font (inline object, format 36),
	 * the text (inline object, format 35), a wrap byte (non-zero = wrap) and the align byte.
	 */
	public void load(ObjectReader r)
	{
		super.load(r);
		this.font = (TextMeasurer) r.readObject((byte) 36, true);
		this.text = (CString) r.readObject((byte) 35, true);
		this.wrap = r.reader.readByte() != 0;
		this.align = r.reader.readByte();
		// The lines are laid out at the next invalidate or draw.
		this.layoutDirty = true;
	}
}
