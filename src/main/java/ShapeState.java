public abstract class ShapeState extends Listener
{
	/** Object this state is bound to. */
	public Listener parent;
	/** Index assigned to this state. */
	public int index;
	/** Offset mode flag (0 = base rectangle only, non-zero = base plus offset). */
	public byte mode;
	/** Transient flag reset when binding. */
	public byte flag;
	/** State byte reset when binding or when the mode changes. */
	public byte stateBits;
	/** Base rectangle in [0..3], offset in [4..7]. */
	public int[] values;


	public ShapeState()
	{
		// Twelve slots; only [0..7] are used by the rectangle methods here.
		values = new int[12];
	}


	/** Returns the rectangle, with the offset added when the mode flag is set. */
	public final short[] getRect()
	{
		int[] sa = values;
		if (mode != 0)
		{
			// Each sum is cut to a short, so totals beyond the short range wrap.
			return
			RecordCache.makeShortArray4
			(
					(short) (sa[0] + sa[4]),
					(short) (sa[1] + sa[5]),
					(short) (sa[2] + sa[6]),
					(short) (sa[3] + sa[7])
			);
		} // end if
		return RecordCache.makeShortArray4
		(
				(short) sa[0],
				(short) sa[1],
				(short) sa[2],
				(short) sa[3]
		);
	}


	/** Stores the rectangle offset. */
	public final void setRect(short x, short y, short w, short h)
	{
		int[] sa = values;
		sa[4] = x;
		sa[5] = y;
		sa[6] = w;
		sa[7] = h;
	}


	/** Binds the parent and index and clears the state bytes. */
	public final void setTarget(Listener node, int channel)
	{
		parent = node;
		index = channel;
		stateBits = 0;
		flag = 0;
	}


	/** Reads the parent, the index and the mode flag. */
	public void load(ObjectReader reader)
	{
		parent = (Listener) reader.readObject((byte) 0, true);
		index = reader.reader.readInt();
		boolean storedFlag = reader.reader.readByte() != 0;
		// Nonzero when the stored flag and the current mode disagree; only then are mode and
		// stateBits changed.
		int neq = ((storedFlag) ? 1 : 0) ^ ((mode == 0) ? 1 : 0);
		if (neq != 0)
		{
			int newMode;
			if (storedFlag)
			{
				// A set flag gives mode 0 and a clear flag gives mode 1, the reverse of the byte
				// read.
				newMode = 0;
			}
			else
			{
				newMode = 1;
			} // end if
			mode = (byte) newMode;
			stateBits = 0;
		} // end if
	}
}
