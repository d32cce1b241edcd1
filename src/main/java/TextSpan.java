/**
 * Pairs two indices and two strings with a shift, a duration and visible and enabled flags. The
 * first constructor copies the given strings into new CStrings. The second reads from source in
 * order a short used for both indices, two strings and an int duration, with enabled false and
 * shift -1.
 */
public final class TextSpan {
	public int primaryIndex;
	public int secondaryIndex;
	public CString firstText;
	public CString secondText;
	public short shift;
	public boolean visible;
	public boolean enabled;
	public int duration;

	public TextSpan(int secondaryIndex, int primaryIndex, CString firstText, CString secondText, int shift, boolean enabled, int duration) {
		this.primaryIndex = primaryIndex;
		this.secondaryIndex = secondaryIndex;
		this.shift = (short)shift;
		this.visible = false;
		this.enabled = enabled;
		this.duration = duration;
		this.firstText = new CString(firstText);
		this.secondText = new CString(secondText);
	}

	public TextSpan(IntHolder source) {
		this.primaryIndex = this.secondaryIndex = Compression.readShort(source);
		this.firstText = Compression.readString(source);
		this.secondText = Compression.readString(source);
		this.duration = RecordCache.readInt(source);
		this.enabled = false;
		this.shift = -1;
		this.visible = false;
	}
}
