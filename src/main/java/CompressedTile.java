/*
 * Loads one archive entry into memory, stored or deflated, and passes the bytes to
 * RecordCache.setStream for the scene's children. begin reads the archive's offset table on first
 * use, seeks to this entry, reads its length and a flag byte, then fills data; once isReady holds,
 * a later begin returns at once. end detaches the stream and drops the bytes, and begin calls end
 * itself when a reloaded entry has a different size.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CompressedTile extends AbstractScene {
	private byte[] data = null;
	private int loadedLength;
	private ArchiveIndex source;
	
	public final boolean isReady() {
		// The tile counts as loaded only when the bytes read match the expected length held in
		// expectedLength; loadedLength stays -1 from the start of a load until it succeeds.
		return data != null && loadedLength == expectedLength;
	}
	

	public CompressedTile(ArchiveIndex source, int type, int entry, ObjectPool pool) {
		super(entry, pool);
		this.source = source;
	}

	public final void begin() {
		if (!isReady()) {
			ArchiveIndex src = source;
			// The offset table is read once per archive: a count at byte 4, followed by that many
			// entry offsets.
			if (src.count == 0) {
				src.reader.open();
				src.reader.decoder.seek(4);
				src.count = src.reader.readInt();
				src.offsets = new int[src.count];
				int i = 0;

				while (i < src.count) {
					src.offsets[i] = src.reader.readInt();
					++i;
				}

				src.reader.close();
			}

			StreamReader reader;
			(reader = source.reader).open();
			reader.decoder.seek(source.offsets[entry]);
			// The first int of the entry header is skipped; the second is the unpacked length.
			reader.readInt();
			int length = reader.readInt();

			// one flag byte tells whether the entry is deflated; read errors are ignored
			if (reader.decoder.bytesConsumed >= reader.decoder.chunkLimit) {
				reader.decoder.closeStream();
				reader.decoder.chunkIndex++;
				reader.decoder.openChunk(reader.decoder.chunkIndex);
			}
			byte[] flag = reader.decoder.scratch;
			readFlag: {
				try {
					int read;
					do {
						if ((read = reader.decoder.stream.read(flag, 0, 1)) > 0) {
							break readFlag;
						}
					} while (read >= 0);
					throw new IOException();
				} catch (Exception e) {
				}
			}
			reader.decoder.bytesConsumed++;
			boolean compressed = flag[0] != 0;

			if (data != null && expectedLength != length) {
				end();
			}

			if (length != 0) {
				this.data = new byte[length];
			}

			expectedLength = length;
			loadedLength = -1;
			if (compressed) {
				// A deflated entry stores its packed size before the packed bytes.
				byte[] packed = new byte[reader.readInt()];
				reader.read(packed, packed.length);
				reader.close();

				try {
					InputStream stream = new InflaterStream(new ByteArrayInputStream(packed, 0, packed.length));
					int offset = 0;

					int remaining;
					int read;
					// Stops once expectedLength bytes have been inflated.
					for (remaining = expectedLength; remaining > 0; offset += read) {
						read = stream.read(data, offset, expectedLength - offset);
						remaining -= read;
					}

					stream.close();
				} catch (Exception e) {
					// Any inflate failure is reported as OutOfMemoryError, and so is a short
					// stored read below.
					System.out.println(e);
					throw new OutOfMemoryError();
				}

				loadedLength = expectedLength;
			} else {
				loadedLength = reader.read(data, expectedLength);
				reader.close();
			}

			if (data == null || loadedLength != expectedLength) {
				throw new OutOfMemoryError();
			}

			System.gc();
			RecordCache.setStream(data, childList);
		}

	}

	public final void end() {
		RecordCache.setStream(null, childList);
		data = null;
		loadedLength = -1;
	}
}
