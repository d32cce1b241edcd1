import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PagedResourceReader extends BaseStream {
	public CString pathPrefix;
	public InputStream stream;
	public int chunkSize;
	private int totalSize;
	public int chunkLimit;
	public int chunkIndex;
	public int bytesConsumed;
	public byte mode;
	public byte[] scratch = new byte[4];
	public boolean usedFallback;
	public boolean finalChunk;

	public PagedResourceReader(CString name, byte mode, int chunkSize) {
		this.chunkSize = chunkSize;
		this.mode = mode;
		this.pathPrefix = new CString('\u0000');
		if(mode == 0) {
			int limit = chunkSize;
			this.pathPrefix.append(RecordCache.fromChar((byte)47).concat(name).concat(RecordCache.fromChar((byte)95)));
			this.openChunk(0);
			if(this.stream != null) {
				this.totalSize = 4096;
				this.chunkLimit = this.totalSize;
				// The resource starts with its total size.
				int size = this.readInt();
				this.bytesConsumed += 4;
				if(limit == 0 || size < limit) {
					limit = size;
				}

				this.chunkLimit = limit;
				this.totalSize = size;
				this.chunkSize = limit;
				if(this.usedFallback) {
					this.closeStream();
					int chunkCount;
					if((chunkCount = this.totalSize / this.chunkSize) * this.chunkSize < this.totalSize) {
						++chunkCount;
					}

					this.openChunk(chunkCount - 1);
					if(this.stream != null) {
						this.finalChunk = true;
						this.closeStream();
					}

					this.openChunk(0);
				}

				this.seek(0);
			}
		} else {
			this.pathPrefix.append(RecordCache.fromChar((byte)47).concat(name).concat(RecordCache.fromChar((byte)95)));
			this.chunkSize = chunkSize;
			this.chunkIndex = 0;
		}
	}

	public final void openChunk(int index) {
		int size;
		if((size = this.chunkSize) > 0) {
			int fullChunks = this.totalSize / size;
			int limit;
			if(index < fullChunks) {
				limit = size;
			} else {
				limit = this.totalSize - fullChunks * size;
			}

			this.chunkLimit = limit;
		}

		this.bytesConsumed = 0;
		CString path = this.pathPrefix.concat(new CString(index));
		String resourceName = RecordCache.toJavaString(path, 0, RecordCache.stringLength(path.data));
		InputStream resource;
		if((resource = this.getClass().getResourceAsStream(resourceName)) == null) {
			try {
				this.usedFallback = true;
				resource = new ByteArrayInputStream(RecordCache.transferFile(this.pathPrefix.concat(new CString(index)), null, 0, false));
			} catch (Exception e) {
				throw new OutOfMemoryError();
			}
		}

		if(resource == null) {
			this.stream = null;
			return;
		}

		this.stream = resource;
	}

	public final void closeStream() {
		if(this.stream != null) {
			try {
				this.stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.stream = null;
		}

	}

	public final int readBytes(byte[] target, int length) {
		int remaining = length;
		int end = length;
		int total = 0;

		do {
			int available;
			if((available = this.chunkLimit - this.bytesConsumed) <= 0) {
				this.closeStream();
				++this.chunkIndex;
				this.openChunk(this.chunkIndex);
				available = this.chunkLimit;
			}

			int count = available;
			if(remaining < available) {
				count = remaining;
			}

			try {
				int read = 0;
				while((read += this.stream.read(target, end - remaining + read, count - read)) != count) {
					if(read < 0) {
						throw new OutOfMemoryError();
					}
				}
			} catch (Exception e) {
				throw new OutOfMemoryError();
			}

			this.bytesConsumed += count;
			remaining -= count;
			total += count;
		} while(remaining > 0);

		return total;
	}

	public final void seek(int position) {
		int total = this.totalSize;
		int size = this.chunkSize;
		int chunk;
		int offset;
		if(position >= total) {
			chunk = (total - 1) / size;
			offset = total - chunk * size;
		} else {
			chunk = position / size;
			offset = position % size;
		}

		if(chunk == this.chunkIndex && offset >= this.bytesConsumed) {
			offset -= this.bytesConsumed;
		} else {
			this.chunkIndex = chunk;
			this.closeStream();
			this.openChunk(this.chunkIndex);
		}

		int skipped = 0;
		int step = -1;

		try {
			for(; skipped < offset && step != 0; step = (int)this.stream.skip(offset - skipped), skipped += step) {
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new OutOfMemoryError();
		}

		this.bytesConsumed += skipped;
	}

	public final void reset() {
		if(this.mode == 0) {
			this.bytesConsumed = -1;
			this.chunkLimit = -1;
			this.chunkIndex = -1;
			this.closeStream();
		}
	}

	public final int readInt() {
		byte[] bytes = this.scratch;
		this.readBytes(bytes, 4);
		return (bytes[0] & 255) << 24 | (bytes[1] & 255) << 16 | (bytes[2] & 255) << 8 | bytes[3] & 255;
	}

	public final byte readByte() {
		if(this.bytesConsumed >= this.chunkLimit) {
			this.closeStream();
			++this.chunkIndex;
			this.openChunk(this.chunkIndex);
		}

		byte[] bytes = this.scratch;

		int read;
		try {
			while((read = this.stream.read(bytes, 0, 1)) <= 0) {
				if(read < 0) {
					throw new IOException();
				}
			}
		} catch (Exception e) {
			// At the end of the stream the previous byte is returned again.
		}

		++this.bytesConsumed;
		return bytes[0];
	}
}
