/**
 * Reads a named resource as a paged stream. The constructor builds the path. open creates the
 * reader lazily and reads the first int as seed, and close rewinds it and lets it go. read and
 * readInt need open to have run first, because decoder is null until then.
 */
public final class StreamReader {
	public PagedResourceReader decoder;
	public int bufferSize = 32768;
	public CString path;
	public int seed;

	public StreamReader(CString resourceName) {
		CString result = new CString('\0');
		if (Compression.resourceExists(resourceName)) {
			result.appendBytes((new CString('\0')).data);
		} else {
			result.appendBytes((new CString('\0')).data);
		}

		result.appendBytes(resourceName.data);
		result.appendBytes(RecordCache.fromString("").data);
		path = result;
	}

	/**
	 * Calling open while already open does nothing, so seed is read only once per open.
	 */
	public void open() {
		if (decoder == null) {
			decoder = new PagedResourceReader(path, (byte)0, bufferSize);
			seed = readInt();
		}
	}

	public void close() {
		if (decoder != null) {
			PagedResourceReader reader;
			// Only a reader opened for reading (mode 0) is rewound and closed
			if ((reader = decoder).mode == 0) {
				reader.chunkIndex = -1;
				reader.bytesConsumed = -1;
				reader.chunkLimit = -1;
				reader.reset();
			}
			// The reader is dropped even when it was not rewound, so a later open starts again
			// from the header.
			decoder = null;
		}
	}

	/**
	 * Reads exactly 4 bytes and decodes them through RecordCache's stream reader, not by
	 * assembling the bytes here.
	 */
	public int readInt() {
		byte[] bytes;
		decoder.readBytes(bytes = new byte[4], 4);
		IntHolder holder = new IntHolder();
		RecordCache.setStream(bytes, holder);
		return RecordCache.readInt(holder);
	}

	public int read(byte[] buffer, int length) {
		return decoder.readBytes(buffer, length);
	}
}
