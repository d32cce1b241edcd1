import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CompressedTile extends AbstractScene {
	private byte[] data = null;
	private int state;
	private ArchiveIndex source;
	
	public final boolean isReady() {
		// The tile counts as loaded only when the bytes read match the expected length held in
		// frame; state stays -1 from the start of a load until it succeeds.
		return data != null && state == frame;
	}
	

	public CompressedTile(ArchiveIndex source, int layer, int frame, ObjectPool pool) {
		super(frame, pool);
		this.source = source;
	}

	public final void begin() {
		if (!isReady()) {
			ArchiveIndex src = source;
			// The offset table is read once per index, on first use; a count of zero means not
			// loaded yet.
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
			reader.decoder.seek(source.offsets[layer]);
			// The first int of the entry is skipped; the second is the unpacked length.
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

			// Data of a different length is released before a new buffer replaces it.
			if (data != null && frame != length) {
				end();
			}

			if (length != 0) {
				this.data = new byte[length];
			}

			frame = length;
			state = -1;
			if (compressed) {
				byte[] packed = new byte[reader.readInt()];
				reader.read(packed, packed.length);
				reader.close();

				try {
					InputStream stream = new InflaterStream(new ByteArrayInputStream(packed, 0, packed.length));
					int offset = 0;

					int remaining;
					int read;
					// Stops once frame bytes have been inflated.
					for (remaining = frame; remaining > 0; offset += read) {
						read = stream.read(data, offset, frame - offset);
						remaining -= read;
					}

					stream.close();
				} catch (Exception e) {
					System.out.println(e);
					throw new OutOfMemoryError();
				}

				state = frame;
			} else {
				state = reader.read(data, frame);
				reader.close();
			}

			// Any short read is reported as OutOfMemoryError, the same as an inflate failure.
			if (data == null || state != frame) {
				throw new OutOfMemoryError();
			}

			System.gc();
			RecordCache.setStream(data, childList);
		}

	}

	public final void end() {
		RecordCache.setStream(null, childList);
		data = null;
		data = null;
		state = -1;
	}
}
