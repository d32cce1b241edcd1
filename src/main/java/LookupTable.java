/**
 * Measures characters and finds keyed rows: indexOf maps a byte through a range header to a slot,
 * evaluate reads that slot's widths from a frame's coordinate array, and findEntry binary-searches
 * packed 32-bit keys.
 */
public final class LookupTable extends ValueEvaluator
{

	public short[] header;

	public byte[] metrics;

	public short count;
	
	public short[] extras;
	
	public int[][] entries;

	public LookupTable()
	{
		this.header = null;
		this.metrics = null;
		this.entries = null;
	}

	public final int evaluate(SpriteFrame frame, byte ch, boolean first, boolean last, boolean adjust)
	{
		int width;
		short[] coords = frame.coords;
		int idx;

		// A slot of 255 means the character lies outside the header's range, so it adds no width.
		if ((idx = indexOf(RecordCache.filterChar(ch, last) )) == 255) 
		{
			width = 0;
		}
		else
		{
			// Each slot spans 8 shorts of coords, so slot 3 reads offsets 26, 28 and 30.
			idx <<= 3;
			if ((last) && (adjust))
			{
				width = coords[(idx + 2)]; 
			}
			else
			{
				width = coords[(idx + 6)];
			}
			if (!first)
			{
				width += coords[(idx + 4)];
			}
		}
		return width;
	}

	public final int indexOf(byte ch)
	{
		short code = (short)(ch & 0x00FF);
		// header[0] is the first code and header[1] the count; with header[0] 32, byte 65 gives
		// offset 33 and returns header[35].
		short offset = (short)(code - (this.header[0] & 0x00FF));

		if ((offset >= 0) && (offset < (this.header[1] & 0x00FF)))
		{
			return this.header[(offset + 2)] & 0x00FF;
		}
		
		return 255;
	}

	public final int findEntry(short wHi, short wLo)
	{
		int nKey = 0x00000000;
		int nMid = 0x00000000;
		int nHigh = 0x00000000;
		int nLow = 0x00000000;
		// Masking wLo stops its sign spreading upward: wHi 1, wLo -1 gives 0x0001FFFF; the first
		// count rows must be sorted by column 0.
		int nTarget = ((wHi << 16) & 0xFFFF0000);
		nTarget = (nTarget | (wLo & 0x0000FFFF));
		nLow = 0; 
		nHigh = (this.count - 1);
		while (nLow <= nHigh)
		{
			nMid = (nLow + nHigh) >> 1;
			nKey = this.entries[nMid][0];
			if (nTarget == nKey)
			{
				return nMid;
			}
			if (nTarget < nKey)
			{
				nHigh = nMid - 1;
			}
			else
			{
				nLow = nMid + 1;
			}
		}
		return -1;
	}
}
