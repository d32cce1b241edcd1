/**
 * Opens a packed stream on a copy of the source and reads its page table. Two header ints are
 * skipped, then a compact short page count is read, then one int offset per page. offsets gets one
 * slot more than there are pages.
 */
public final class LevelLoader {

	public PackedStream decoder;
	private CString source;
	public int[] offsets = null;

	public LevelLoader(CString source) {
		this.source = new CString(source);
		load();
	}

	public final void load() {
		if (decoder == null) {
			decoder = new PackedStream(source);
			// A missing package stays unloaded; its records wait in state 1.
			if (!decoder.isOpen()) {
				decoder = null;
				return;
			}

			ObjectReader headerReader = new ObjectReader();
			headerReader.reader = decoder;
			headerReader.reader.readInt();
			headerReader.reader.readInt();

			short pageCount = headerReader.readCompactShort();

			offsets = new int[pageCount + 1];

			for (int i = 0; i < pageCount; i++) {
				offsets[i] = headerReader.reader.readInt();
			}
		}
	}

}
