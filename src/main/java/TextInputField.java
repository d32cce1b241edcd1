/**
 * Multi-tap text entry. Keys 0..9 (codes 17..26) and the two extra keys (codes 27, 28) cycle
 * through their characters of keyMap (key k owns keyMap[keyOffsets[k]..keyOffsets[k+1])); a press
 * of another key, or one after a second, starts a new character. Each change posts event -110.
 */
public final class TextInputField extends Container
{
	public Cell input;
	public int maxLength;
	public CString keyMap;
	public int[] keyOffsets;
	public Drag background;
	private int lastKey = -1;
	private int tap;
	private long lastTime;

	public TextInputField(Container parent, TextMeasurer font, CString text, short width, short height)
	{
		this.keyMap = new CString(" 0.,?!'-@1ABC2DEF3GHI4JKL5MNO6PQRS7TUV8WXYZ9*#");
		// Key k owns keyMap[keyOffsets[k]..keyOffsets[k + 1]). Key 2 (code 19) owns "ABC2", so
		// three quick taps give A, B, then C.
		this.keyOffsets = new int[] {0, 2, 10, 14, 18, 22, 26, 30, 35, 39, 44, 45, 46};
		this.maxLength = 255;
		this.input = new Cell();
		this.input.setFont(font);
		this.input.setText(new CString(text), true);
		this.input.setSize(width, height);
		this.input.setParent(this);
		setSize(width, height);
		setParent(parent);
	}

	public final void setBackground(Drag bg)
	{
		this.background = bg;
		invalidate();
	}

	/** Taking the focus makes this field the scene's key receiver; losing it gives the keys back. */
	public final void setFocused(boolean f)
	{
		super.setFocused(f);
		GameScene scene = Compression.app.canvasState;
		if (f)
		{
			scene.owner = this;
		}
		else if (scene.owner == this)
		{
			scene.owner = scene;
		}
	}

	public final boolean dispatchEvent(Drag src, int type, int code)
	{
		int k = -1;
		if (code >= 17 && code <= 26)
		{
			k = code - 17;
		}
		else if (code == 27 || code == 28)
		{
			// The two extra keys, codes 27 and 28, map to keys 10 and 11.
			k = code - 17;
		}
		if (k < 0 || (type != -121 && type != -120 && type != -119))
		{
			return super.dispatchEvent(src, type, code);
		}
		// Only -120 enters a character. The other two types for these keys are consumed so they do
		// not reach the container.
		if (type != -120)
		{
			return true;
		}
		int first = this.keyOffsets[k];
		int n = this.keyOffsets[k + 1] - first;
		if (n <= 0)
		{
			return true;
		}
		CString t = this.input.getText();
		int len = RecordCache.stringLength(t.data);
		long now = System.currentTimeMillis();
		// Same key within a second on non-empty text: the last character is replaced and the cycle
		// wraps modulo n.
		if (k == this.lastKey && len > 0 && now - this.lastTime < 1000L)
		{
			this.tap = (this.tap + 1) % n;
			// Edits the text's own buffer in place; setText below then refreshes the cell.
			t.data[len - 1] = this.keyMap.data[first + this.tap];
		}
		else
		{
			// maxLength limits only new characters. Cycling replaces one in place.
			if (len >= this.maxLength)
			{
				return true;
			}
			this.tap = 0;
			t.insert(len, this.keyMap.data[first]);
		}
		this.lastKey = k;
		this.lastTime = now;
		this.input.setText(t, true);
		post(this, -110, 0);
		return true;
	}

	public final void draw(Canvas2 c)
	{
		if (this.background != null)
		{
			// Moves the origin to the field so the background draws at its position, then restores
			// it.
			c.translateX += this.x;
			c.translateY += this.y;
			this.background.render(c);
			c.translateX -= this.x;
			c.translateY -= this.y;
		}
		super.draw(c);
	}
}
