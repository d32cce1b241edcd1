/**
 * Glyph metrics table: header maps character codes to glyph indices, entries is a table sorted by
 * its first column.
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

	public final int evaluate(SpriteFrame frame, byte ch, boolean noKerning, boolean bold, boolean extra)
	{
		int width;
		short[] coords = frame.coords;
		int idx;

		if ((idx = indexOf(RecordCache.filterChar(ch, bold) )) == 255) 
		{
			width = 0;
		}
		else
		{
			// Each glyph takes eight coords, so glyph 3 starts at coord 24.
			idx <<= 3;
			if ((bold) && (extra))
			{
				width = coords[(idx + 2)]; 
			}
			else
			{
				width = coords[(idx + 6)];
			}
			if (!noKerning)
			{
				width += coords[(idx + 4)];
			}
		}
		return width;
	}

	public final int indexOf(byte btKey)
	{
		short shTemp = (short)((short)btKey & 0x00FF);
		// header[0] is the first mapped code and header[1] the count; codes outside that range
		// give 255, meaning no glyph.
		short shIndex = (short)(shTemp - ((short)this.header[0] & 0x00FF));

		if ((shIndex >= 0) && (shIndex < ((short)this.header[1] & 0x00FF)))
		{
			return this.header[(shIndex + 2)] & 0x00FF;
		}
		
		return 255;
	}

	public final int findEntry(short wHi, short wLo)
	{
		int nKey = 0x00000000;
		int nMid = 0x00000000;
		int nHigh = 0x00000000;
		int nLow = 0x00000000;
		// Combines the two halves into one key; wLo is masked so its sign does not fill the upper
		// half.
		int nTarget = ((wHi << 16) & 0xFFFF0000);
		nTarget = (nTarget | ((int) wLo & 0x0000FFFF));
		nLow = 0; 
		nHigh = (this.count - 1);
		// Binary search; entries must be sorted ascending by column 0 over the first count rows.
		// Returns -1 if not found.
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
