/*
 * Reads a data package stored as numbered blocks, each found by resourcePath plus the block
 * number. A block comes from the JAR or, failing that, from a record-store file that carries a
 * checksum and is inflated. The constructor reads two big-endian ints at the start of block 0, the
 * block size and the total data size, and then returns to the start of block 0. readFully,
 * readByte and readInt move through the blocks in order, while seekTo picks a block and skips
 * forward within it.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PackedStream extends BaseStream {
    private InputStream inputStream;
    private CString resourcePath;
    private int blockSize;
    private int dataSize;
    private int blockIndex;
    private int blockOffset;
    private int blockLength;
    private byte[] headerBuffer;
    private boolean compressed;

    public PackedStream(final CString name) {
        this.headerBuffer = new byte[4];
        this.resourcePath = new CString('\0');
        this.resourcePath.append(RecordCache.fromChar((byte)47).concat(name).concat(RecordCache.fromChar((byte)46)));
        this.loadBlock(0);
        boolean opened;
        if (this.inputStream != null) {
            opened = true;
        }
        else {
            opened = false;
        }
        if (opened) {
            // blockSize is still 0 here, so loadBlock left blockLength unset; a provisional 4096
            // lets the two header ints be read from block 0.
            this.dataSize = 4096;
            this.blockLength = this.dataSize;
            final int first = this.readInt();
            final int total = this.readInt();
            this.blockOffset += 8;
            int size;
            // A first value of 0, or one larger than total, means a single block. First 1024 with
            // total 3000 gives a block size of 1024, while first 0 gives 3000.
            if ((size = first) == 0 || total < first) {
                size = total;
            }
            this.blockLength = size;
            this.dataSize = total;
            this.blockSize = size;
            if (this.compressed) {
                this.closeStream();
                int lastBlock;
                // The block count is rounded up: 3000 / 1024 is 2, and 2 * 1024 falls short of
                // 3000, so there are 3 blocks and the last has index 2.
                if ((lastBlock = total / size) * size < total) {
                    ++lastBlock;
                }
                // Only when block 0 came from the record store is the last block opened and closed
                // once before block 0 is reopened.
                this.loadBlock(lastBlock - 1);
                boolean reopened;
                if (this.inputStream != null) {
                    reopened = true;
                }
                else {
                    reopened = false;
                }
                if (reopened) {
                    this.closeStream();
                }
                this.loadBlock(0);
            }
            // Position 0 is the start of block 0, header included; after a header read from the
            // JAR, when blockOffset is 8, this reopens block 0.
            this.seekTo(0);
        }
    }

    public final int readFully(final byte[] array, final int offset, final int length) {
        int remaining = length;
        final int end = offset + length;
        int chunk;
        do {
            int available;
            // When the current block is used up, the next block is opened and the copy continues
            // there, so one call can span several blocks.
            if ((available = this.blockLength - this.blockOffset) <= 0) {
                this.closeStream();
                this.loadBlock(++this.blockIndex);
                available = this.blockLength;
                // Past the end of the data the next block is empty, so the rest is left unread.
                if (available <= 0) {
                    break;
                }
            }
            if (remaining < (chunk = available)) {
                chunk = remaining;
            }
            int read = 0;
            try {
                while (true) {
                    // A single read may return fewer bytes than requested, so reading repeats
                    // until chunk bytes have arrived.
                    read += this.inputStream.read(array, end - remaining + read, chunk - read);
                    if (read == chunk) {
                        break;
                    }
                    if (read < 0) {
                        throw new IOException();
                    }
                }
            }
            catch (Exception ex) {}
            this.blockOffset += chunk;
        } while ((remaining -= chunk) > 0);
        return length;
    }

    public final int readInt() {
        final byte[] headerBuffer = this.headerBuffer;
        this.readFully(headerBuffer, 0, 4);
        // The four bytes are read big-endian, so 00 00 10 00 gives 4096.
        return ((headerBuffer[0] & 0xFF) << 24) + ((headerBuffer[1] & 0xFF) << 16) + ((headerBuffer[2] & 0xFF) << 8) + (headerBuffer[3] & 0xFF);
    }

    public final byte readByte() {
        if (this.blockOffset >= this.blockLength) {
            this.closeStream();
            this.loadBlock(++this.blockIndex);
        }
        final byte[] headerBuffer = this.headerBuffer;
        try {
            int read;
            do {
                read = this.inputStream.read(headerBuffer, 0, 1);
            } while (read == 0);
            if (read < 0) {
                throw new IOException();
            }
        }
        catch (Exception ex) {}
        ++this.blockOffset;
        return headerBuffer[0];
    }

    public final void seekTo(final int position) {
        final int dataSize = this.dataSize;
        final int blockSize = this.blockSize;
        int block;
        int offset;
        // With dataSize 3000 and blockSize 1024, position 1500 maps to block 1, offset 476;
        // position 5000 is clamped to block 2, offset 952, which is the end of the data.
        if (position >= dataSize) {
            block = (dataSize - 1) / blockSize;
            offset = dataSize - block * blockSize;
        }
        else {
            block = position / blockSize;
            offset = position % blockSize;
        }
        // The streams only move forward. A target later in the open block skips just the gap, and
        // any other target reopens the block and skips from its start.
        if (block == this.blockIndex && offset >= this.blockOffset) {
            offset -= this.blockOffset;
        }
        else {
            this.blockIndex = block;
            this.closeStream();
            this.loadBlock(this.blockIndex);
        }
        int skipped = 0;
        int step = -1;
        try {
            for (; skipped < offset && step != 0; step = (int)this.inputStream.skip(offset - skipped), skipped += step) {}
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.blockOffset += skipped;
    }

    /** False when the package is neither in the JAR nor in the record stores. */
    public final boolean isOpen() {
        return this.inputStream != null;
    }

    public final void release() {
        this.closeStream();
    }

    private void closeStream() {
        try {
            this.inputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.inputStream = null;
    }

    private void loadBlock(final int block) {
        final int blockSize;
        if ((blockSize = this.blockSize) > 0) {
            final int fullBlocks = this.dataSize / blockSize;
            int blockLength;
            // Blocks before fullBlocks are full, and from there on the length is the remainder.
            // With 3000 and 1024, block 2 has 952 bytes; when dataSize is an exact multiple, the
            // block after the last has 0.
            if (block < fullBlocks) {
                blockLength = blockSize;
            }
            else {
                blockLength = this.dataSize - fullBlocks * blockSize;
            }
            this.blockLength = blockLength;
        }
        this.blockOffset = 0;
        final CString path = this.resourcePath.concat(new CString(block));
        InputStream inputStream = this.getClass().getResourceAsStream(RecordCache.toJavaString(path, 0, RecordCache.stringLength(path.data)));
        if (inputStream == null) {
            try {
                // compressed is set whenever the JAR lookup fails, even if the record-store read
                // fails as well.
                this.compressed = true;
                final byte[] data = RecordCache.transferFile(this.resourcePath.concat(new CString(block)), null, 0, false);
                // The first four bytes, read big-endian, must equal the checksum computed over
                // data.length - 4 bytes; only then is the rest, from byte 4 on, inflated.
                if ((int)RecordCache.checksum(data, data.length - 4) == ((data[0] & 0xFF) << 24) + ((data[1] & 0xFF) << 16) + ((data[2] & 0xFF) << 8) + (data[3] & 0xFF)) {
                    inputStream = new InflaterStream(new ByteArrayInputStream(data, 4, data.length - 4));
                }
            }
            catch (Exception ex) {}
        }
        if (inputStream == null) {
            this.inputStream = null;
            return;
        }
        this.inputStream = inputStream;
    }
}
