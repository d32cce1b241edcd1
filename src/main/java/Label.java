public final class Label {
	public CString clue;
	public CString text;
	public int timeLimit;
	public int tilePoints;
	public int wordBonus;
	public int flightTime;

	/**
	 * Builds a lower-cased copy of the text and replaces it in clue with the original text.
	 */
	public Label(CString clue, CString text, int timeLimit, int tilePoints, int wordBonus, int flightTime) {
		this.clue = clue;
		this.text = text;
		this.timeLimit = timeLimit;
		this.tilePoints = tilePoints;
		this.wordBonus = wordBonus;
		this.flightTime = flightTime;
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

		this.clue.replaceAll(lower, this.text);
	}
}
