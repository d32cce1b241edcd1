/**
 * Vertical list of focusable rows (usually ToggleButtons) with a cursor. Rows are kept in
 * items[0..count-1]; RecordCache.insertAt/removeAt/layoutGroup edit and stack them.
 */
public final class ItemList extends Container
{
	public int count;
	public Drag[] items = new Drag[8];
	public int cursor;
	/** The cursor wraps from the last row to the first and back. */
	public boolean wrap;
	public boolean enabled;
	/** Side menu or scroll indicator kept in step with the list. */
	public Container attachedMenu;

	public final ToggleButton getItem(int i)
	{
		return (ToggleButton) this.items[i];
	}

	/**
	 * Moves the cursor to row i; in an enabled list only that row is focused (a disabled one has no
	 * focused row) and the row (its input target) becomes the scene's key receiver, so keys it does
	 * not take come up to the list.
	 */
	public final void setSelected(int i)
	{
		// An out-of-range i still becomes the cursor; no row is then focused, and the key receiver
		// is left as it was.
		this.cursor = i;
		for (int j = 0; j < this.count; j++)
		{
			this.items[j].setFocused(this.enabled && j == i);
		}
		if (this.enabled && i >= 0 && i < this.count)
		{
			Compression.app.canvasState.owner = this.items[i].getTarget();
		}
		invalidate();
	}

	/** Enabling selects the cursor row (the first when out of range); disabling gives the keys back. */
	public final void setEnabled(boolean e)
	{
		if (e != this.enabled)
		{
			this.enabled = e;
			if (!e)
			{
				dismiss();
			}
			else if (this.count > 0)
			{
				// An empty list is only flagged enabled.
				setSelected(this.cursor < this.count ? this.cursor : 0);
			}
			invalidate();
		}
	}

	/** Up (1) and down (2) move the cursor of an enabled list, wrapping when wrap is set. */
	public boolean dispatchEvent(Drag src, int type, int code)
	{
		if (this.enabled && type == -119 && this.count > 0 && (code == 1 || code == 2))
		{
			int next = this.cursor + (code == 1 ? -1 : 1);
			if (next < 0)
			{
				// Without wrap, the cursor stays at the edge and the key is still consumed.
				next = this.wrap ? this.count - 1 : 0;
			}
			else if (next >= this.count)
			{
				next = this.wrap ? 0 : this.count - 1;
			}
			setSelected(next);
			return true;
		}
		return super.dispatchEvent(src, type, code);
	}

	/** Makes room for n rows; the rows already there are kept. */
	public final void setCapacity(int n)
	{
		// A size below count, or the current size, changes nothing, so rows are never dropped.
		if (n >= this.count && n != this.items.length)
		{
			Drag[] rows = new Drag[n];
			System.arraycopy(this.items, 0, rows, 0, this.count);
			this.items = rows;
		}
	}

	/**
	 * Record layout (type 96): the Container part (see Container.load), a wrap byte (non-zero =
	 * wrap), a compact-short row count, then that many inline objects (format 67) as the rows
	 * (usually back-references to children read above).
	 */
	public final void load(ObjectReader r)
	{
		super.load(r);
		this.wrap = r.reader.readByte() != 0;
		int n = r.readCompactShort();
		if (n > this.items.length)
		{
			this.items = new Drag[n];
		}
		this.count = 0;
		for (int i = 0; i < n; i++)
		{
			Drag d = (Drag) r.readObject((byte) 67, true);
			// Null objects are skipped, so count can end up below n.
			if (d != null)
			{
				this.items[this.count++] = d;
			}
		}
	}
}
