/*
 * Inflates DEFLATE data on demand: read pulls bits from the source into bitBuffer, least
 * significant first, decodes block headers and Huffman symbols, and writes each output byte both
 * to the caller and into a 32 KB ring window that back-references copy from. The state field
 * drives the loop: a block header picks stored or Huffman mode, end of block returns to header
 * reading, and the end of the final block leads to end of data. A pending back-reference sits in
 * copyLength and copyDistance and is drained one byte per loop pass before any new symbol is
 * decoded, so it can span several read calls.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * Raw DEFLATE (RFC 1951) decoder over another stream, using the tables held in Compression. A
 * leading gzip header (1F 8B) is skipped. Huffman tables come from RecordCache.buildHuffman: the
 * number of codes of each length 1-15 at [1..15], then the symbols in code order from [16].
 */
public final class InflaterStream extends InputStream {
    private InputStream in;
    /**
     * Input bits not yet consumed, lowest first; bitCount says how many are valid.
     */
    private int bitBuffer;
    private int bitCount;
    /**
     * The last 32768 output bytes; windowPos is the next write index, wrapped with & 32767.
     */
    private byte[] window = new byte[32768];
    private int windowPos;
    private int copyLength;
    private int copyDistance;
    /**
     * Bytes of the current stored block still to copy.
     */
    private int storedLeft;
    private short[] litTable;
    private short[] distTable;
    // 0 = next block header, 1 = stored block, 2 = Huffman block, 3 = end of data
    private int state;
    private boolean lastBlock;
    /**
     * Set by the first read, which skips any gzip header before decoding starts.
     */
    private boolean started;
    private byte[] single = new byte[1];

    public InflaterStream(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        if (this.read(this.single, 0, 1) <= 0) {
            return -1;
        }
        return this.single[0] & 255;
    }

    public int read(byte[] target, int offset, int length) throws IOException {
        if (!this.started) {
            this.started = true;
            this.skipHeader();
        }

        int count = 0;
        while (count < length) {
            byte value;
            if (this.copyLength > 0) {
                // The source index trails the write index by copyDistance and advances with it, so
                // a distance shorter than the length repeats recent output: distance 1 with length
                // 4 emits the previous byte four times.
                value = this.window[(this.windowPos - this.copyDistance) & 32767];
                --this.copyLength;
            } else if (this.state == 0) {
                // The end of block that closed the final block leads to end of data instead of
                // another header.
                if (this.lastBlock) {
                    this.state = 3;
                } else {
                    this.readBlockHeader();
                }
                continue;
            } else if (this.state == 3) {
                break;
            } else if (this.state == 1) {
                if (this.storedLeft == 0) {
                    this.state = 0;
                    continue;
                }
                // After the header's alignment the stored bytes sit on byte boundaries, so eight
                // bits are exactly one input byte.
                value = (byte)this.readBits(8);
                --this.storedLeft;
            } else {
                int symbol = this.decode(this.litTable);
                if (symbol == 256) {
                    this.state = 0;
                    continue;
                }
                if (symbol > 256) {
                    symbol -= 257;
                    // Length symbols 257..285 index the base and extra-bit tables after
                    // subtracting 257; a distance code always follows.
                    this.copyLength = Compression.lengthBase[symbol] + this.readBits(Compression.lengthExtraBits[symbol]);
                    int code = this.decode(this.distTable);
                    this.copyDistance = Compression.distBase[code] + this.readBits(Compression.distExtraBits[code]);
                    continue;
                }
                value = (byte)symbol;
            }

            // Every emitted byte, whether literal, stored or copied, enters the window so that
            // later distances can reach it.
            this.window[this.windowPos] = value;
            this.windowPos = (this.windowPos + 1) & 32767;
            target[offset + count++] = value;
        }

        // A call that reaches the end after producing bytes returns their count; only the next
        // call returns -1.
        if (count == 0 && this.state == 3) {
            return -1;
        }
        return count;
    }

    public void close() throws IOException {
        this.in.close();
    }

    /**
     * Without the gzip magic the two bytes read stay in the bit buffer as the start of the DEFLATE
     * data.
     */
    private void skipHeader() throws IOException {
        this.fill(16);
        // The two bytes are buffered low byte first, so the first byte is the low eight bits.
        if ((this.bitBuffer & 255) != Compression.gzipHeader[0] || (this.bitBuffer >> 8 & 255) != Compression.gzipHeader[1]) {
            return;
        }

        // Magic, then the compression method byte, then the flag byte.
        this.readBits(16);
        this.readBits(8);
        int flags = this.readBits(8);
        // modification time, extra flags and OS
        for (int i = 0; i < 6; ++i) {
            this.readBits(8);
        }
        if ((flags & 4) != 0) {
            // Extra field: a 16-bit length, low byte first like every gzip field, then that many
            // bytes.
            for (int extra = this.readBits(16); extra > 0; --extra) {
                this.readBits(8);
            }
        }
        // file name, then comment, each ending with a 0 byte
        if ((flags & 8) != 0) {
            while (this.readBits(8) != 0) {
            }
        }
        if ((flags & 16) != 0) {
            while (this.readBits(8) != 0) {
            }
        }
        if ((flags & 2) != 0) {
            // Header CRC16, skipped without checking.
            this.readBits(16);
        }
    }

    private void readBlockHeader() throws IOException {
        this.lastBlock = this.readBits(1) != 0;
        int type = this.readBits(2);
        if (type == 0) {
            // A stored block starts on a byte boundary.
            this.readBits(this.bitCount & 7);
            this.storedLeft = this.readBits(16);
            // The complement of the length, read and discarded.
            this.readBits(16);
            this.state = 1;
        } else if (type == 1) {
            this.litTable = Compression.fixedLitLenCodes;
            this.distTable = Compression.fixedDistCodes;
            this.state = 2;
        } else if (type == 2) {
            this.readDynamicTables();
            this.state = 2;
        } else {
            throw new IOException();
        }
    }

    private void readDynamicTables() throws IOException {
        // Counts of literal/length codes (257..288), distance codes (1..32) and code-length codes
        // (4..19).
        int litCount = this.readBits(5) + 257;
        int distCount = this.readBits(5) + 1;
        int lengthCount = this.readBits(4) + 4;
        byte[] codeLengths = new byte[19];
        for (int i = 0; i < lengthCount; ++i) {
            // Code-length lengths arrive in the permuted order of codeLengthOrder; those not sent
            // stay 0.
            codeLengths[Compression.codeLengthOrder[i]] = (byte)this.readBits(3);
        }

        short[] lengthTable = RecordCache.buildHuffman(codeLengths, 19);
        // Literal and distance lengths form one sequence, so a repeat run may cross from one part
        // into the other.
        byte[] lengths = new byte[litCount + distCount];
        int index = 0;
        while (index < lengths.length) {
            int symbol = this.decode(lengthTable);
            if (symbol < 16) {
                lengths[index++] = (byte)symbol;
                continue;
            }
            // 16 repeats the previous length 3-6 times, 17 and 18 repeat zero 3-10 and 11-138 times.
            int kind = symbol - 16;
            byte value = 0;
            if (symbol == 16) {
                value = lengths[index - 1];
            }
            for (int repeat = Compression.repeatBase[kind] + this.readBits(Compression.repeatExtraBits[kind]); repeat > 0; --repeat) {
                lengths[index++] = value;
            }
        }

        byte[] litLengths = new byte[litCount];
        byte[] distLengths = new byte[distCount];
        System.arraycopy(lengths, 0, litLengths, 0, litCount);
        System.arraycopy(lengths, litCount, distLengths, 0, distCount);
        this.litTable = RecordCache.buildHuffman(litLengths, litCount);
        this.distTable = RecordCache.buildHuffman(distLengths, distCount);
    }

    /** Canonical codes are read one bit at a time, most significant bit first. */
    private int decode(short[] table) throws IOException {
        int code = 0;
        int first = 0;
        int index = 0;
        // code holds the bits read so far, first is the first canonical code of the current
        // length, and index counts symbols with shorter codes.
        for (int length = 1; length < 16; ++length) {
            code |= this.readBits(1);
            int count = table[length];
            // Example: A of length 1, B and C of length 2 (counts [1]=1, [2]=2). Bits 1,1: at
            // length 1 code 1 is not below first+count 1; then index 1, first 2, code 2; at length
            // 2 code 3 is below 4, giving symbol [16+1+1], C.
            if (code - count < first) {
                return table[16 + index + (code - first)];
            }
            index += count;
            // + binds tighter than <<, so the next length's first code is (first + count) << 1.
            first = first + count << 1;
            code <<= 1;
        }
        throw new IOException();
    }

    /** Loads whole bytes until at least count bits are buffered or the input ends. */
    private void fill(int count) throws IOException {
        while (this.bitCount < count) {
            int value = this.in.read();
            // At end of input fill just stops; readBits turns the shortfall into an IOException.
            if (value < 0) {
                return;
            }
            this.bitBuffer |= value << this.bitCount;
            this.bitCount += 8;
        }
    }

    private int readBits(int count) throws IOException {
        this.fill(count);
        if (this.bitCount < count) {
            throw new IOException();
        }
        // A count of 0 yields 0 without consuming bits, as for symbols with no extra bits.
        int value = this.bitBuffer & ((1 << count) - 1);
        this.bitBuffer >>>= count;
        this.bitCount -= count;
        return value;
    }
}
