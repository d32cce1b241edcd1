public final class Label {
	public CString font;
	public CString text;
	public int x;
	public int y;
	public int width;
	public int height;

	/**
	 * Builds a lower-cased copy of the text and replaces it in font with the original text.
	 */
	public Label(CString font, CString text, int x, int y, int width, int height) {
		this.font = font;
		this.text = text;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		CString lower = new CString('\0');
		lower.append(this.text);
		int length = RecordCache.stringLength(lower.data);

		// Lower-case ASCII and Latin-1 capitals
		for(int i = 0; i < length; ++i) {
			byte ch;
			if ((ch = lower.data[i]) >= 65 && ch <= 90) {
				lower.data[i] = (byte)(ch - 65 + 97);
			} else if ((ch & 255) >= 192 && (ch & 255) <= 214) {
				lower.data[i] = (byte)((ch & 255) - 192 + 224);
			} else if ((ch & 255) >= 216 && (ch & 255) <= 222) {
				lower.data[i] = (byte)((ch & 255) - 216 + 248);
			}
		}

		this.font.replaceAll(lower, this.text);
	}
}
