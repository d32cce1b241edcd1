/**
 * A fixed-size byte buffer with a single cursor, position, shared by reads and writes, storing
 * shorts and ints high byte first. A write changes a byte and sets dirty only when the new value
 * differs, so rewriting identical data leaves dirty as it was. writeCodes and readCodes pair up:
 * the writer stores the code length, the padded length and one short per character.
 */
public final class ByteStream
{
	public int			capacity;
	public byte[]		buffer	= null;
	public int			position;
	public boolean		hasData;
	public boolean		dirty;

	public ByteStream(int size) {

		capacity = size;

		buffer = new byte[size];

	}

	public final void setHasData(boolean hasData) {

		// Once set, dirty stays true here; changing hasData only adds to it.
		this.dirty = (this.hasData != hasData || this.dirty);

		this.hasData = hasData;

	}

	public final void writeByte(byte value) {

		if (buffer[position] != value) {

			dirty = true;

			buffer[position] = value;
		}

		position++;
	}

	public final void writeShort(short value) {

		writeByte((byte)(value >> 8));

		writeByte((byte)value);
	}

	public final void writeInt(int value) {

		writeShort((short)(value >> 16));

		writeShort((short)value);
	}

	public final void writeCodes(CString codes) {

		int codeLength = RecordCache.stringLength(codes.data);

		// Codes are padded with "0" up to 15 characters: a 12-character code gets 3, and one of 15
		// or more gets none.
		int paddingCount = 15 - codeLength;

		CString paddedCodes = new CString(codes);

		for (int i = 0; i < paddingCount; i++) {

			CString padding = RecordCache.fromString("0");

			paddedCodes.appendBytes(padding.data);
		}

		writeInt(codeLength);

		codeLength = RecordCache.stringLength(paddedCodes.data);

		writeInt(codeLength);

		for (int i = 0; i < codeLength; i++) {
			writeShort((short)paddedCodes.data[i]);
		}
	}

	public final byte readByte() {

		return buffer[position++];
	}

	public final boolean readBoolean() {

		return readByte() != 0;
	}

	public final short readShort() {

		// The first read is the high byte, and the low byte is masked because readByte
		// sign-extends, so 0x12 then 0xF0 gives 0x12F0.
		return (short)(readByte() << 8 | readByte() & 255);
	}

	public final int readInt() {

		return readShort() << 16 | (readShort() & 65535);
	}

	public final void readCodes(CString codes) {

		int count = readInt();

		// The first int, the unpadded length, is read past, and the padded count drives the loop.
		count = readInt();

		for (int i = 0; i < count; i++) {

			CString character = RecordCache.fromChar((byte) readShort());

			codes.appendBytes(character.data);
		}

	}

}
