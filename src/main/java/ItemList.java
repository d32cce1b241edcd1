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

	/** Moves the cursor to row i; only that row is focused. */
	public final void setSelected(int i)
	{
		this.cursor = i;
		for (int j = 0; j < this.count; j++)
		{
			this.items[j].setFocused(j == i);
		}
		invalidate();
	}

	public final void setEnabled(boolean e)
	{
		if (e != this.enabled)
		{
			this.enabled = e;
			invalidate();
		}
	}

	/** Makes room for n rows; the rows already there are kept. */
	public final void setCapacity(int n)
	{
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
			if (d != null)
			{
				this.items[this.count++] = d;
			}
		}
	}
}
