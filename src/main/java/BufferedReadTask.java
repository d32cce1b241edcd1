/**
 * Reads a fixed number of bytes from a socket source into a caller's buffer, taking whatever is
 * ready on each tick, and reports its progress as a percentage. start maps the source's state onto
 * the task: source state 2 keeps it running (0), 3 fails it (2), and any other state ends it (1).
 * Each tick copies either from the source's pending buffer under the shared RecordCache lock, when
 * the source is running, or from its input stream. It then advances position, ending with state 1
 * at length and state 2 on a read error or source state 3.
 */
public final class BufferedReadTask extends BaseTask {
    public byte[] buffer = null;
    /**
     * Count of bytes stored so far, which is also the buffer index the next read writes at.
     */
    public int position;
    /**
     * Total number of bytes to read; getProgress divides by it.
     */
    public int length;
    private HttpTask source;

    public BufferedReadTask(HttpTask src, byte[] buf, int length) {
        this.source = src;
        this.buffer = buf;
        this.length = length;
    }

    public final int getStatus() {
        return 2;
    }

    public final int getProgress() {
        // Example: 30 of 120 bytes gives 30 * 100 / 120 = 25; the integer division rounds down.
        return (this.position * 100) / this.length;
    }

    public final void start() {
        super.start();
        this.position = 0;
        SocketReader src = this.source;
        // The source's state is read under the shared lock, as are its mode and pending-buffer
        // fields below.
        RecordCache.enterLock();
        byte kind = src.state;
        RecordCache.exitLock();
        if (kind != 2) {
            if (kind == 3) {
                this.state = 2;
            } else {
                this.state = 1;
            }
        } else {
            this.state = 0;
        }
    }

    public final void tick() {
        SocketReader src = this.source;
        byte[] buf = this.buffer;
        int start = this.position;
        int remaining = this.length - this.position;
        int offset = start;
        int wanted = remaining;
        int prevByteStored = 0;
        int read;
        readStep: {
            // For a running source, mode 3 calls changeState(true) and yields -1, which fails the
            // task below; mode 0 calls changeState(false) and yields 0 bytes.
            if (src.running) {
                RecordCache.enterLock();
                byte kind = src.mode;
                RecordCache.exitLock();
                if (kind == 3) {
                    src.changeState(true);
                    read = -1;
                    break readStep;
                }
                RecordCache.enterLock();
                byte kind0 = src.mode;
                RecordCache.exitLock();
                if (kind0 == 0) {
                    src.changeState(false);
                    read = 0;
                    break readStep;
                }
                if (!src.running) {
                    if (src.canRead()) {
                        read = 0;
                        break readStep;
                    }
                    // a byte held back by the reader goes first into the buffer
                    if (src.lastByte != -1) {
                        offset = start + 1;
                        buf[start] = (byte) src.lastByte;
                        wanted = remaining - 1;
                        src.lastByte = -1;
                        prevByteStored = 1;
                    }
                }
            }
            int avail = 0;
            int cnt = 0;
            try {
                int ready;
                // The ready count is the source's bufferLength when it is running, or else the
                // stream's available count. toRead is the smaller of that and wanted, so no tick
                // writes past length.
                if (src.running) {
                    RecordCache.enterLock();
                    int pendingLength = src.bufferLength;
                    RecordCache.exitLock();
                    ready = pendingLength;
                } else {
                    ready = src.input.available();
                }
                int toRead = wanted;
                if (ready < wanted) {
                    toRead = ready;
                }
                avail = toRead;
                if (toRead > 0) {
                    if (src.running) {
                        int cnt2 = toRead;
                        RecordCache.enterLock();
                        byte[] pending;
                        System.arraycopy(pending = src.readBuffer, 0, buf, offset, toRead);
                        // shift the rest of the pending data to the front
                        int left = src.bufferLength - toRead;
                        // Example: with 10 bytes pending and 4 taken, bytes 4 to 9 move to indices
                        // 0 to 5, and bufferLength becomes 6.
                        for (int idx = 0; idx < left; idx++) {
                            pending[idx] = pending[cnt2 + idx];
                        }
                        src.bufferLength = left;
                        RecordCache.exitLock();
                        cnt = cnt2;
                    } else {
                        cnt = src.input.read(buf, offset, toRead);
                    }
                }
            } catch (Throwable th) {
                // Any throwable during the read counts as a failed read and gives -1.
                cnt = -1;
            }
            if (cnt < 0) {
                src.changeState(true);
            } else if (src.running && !src.running) {
                if (avail <= 0 && cnt < wanted) {
                    RecordCache.enterLock();
                    src.paused = true;
                    RecordCache.exitLock();
                }
                if (prevByteStored != 0) {
                    cnt++;
                }
            }
            read = cnt;
        }
        // The task ends with state 1 once exactly length bytes are stored.
        if (read > 0) {
            this.position += read;
            if (this.position == this.length) {
                this.state = 1;
            }
        }
        SocketReader src2 = this.source;
        RecordCache.enterLock();
        byte kind2 = src2.state;
        RecordCache.exitLock();
        // Source state 3 or a failed read sets state 2 even after the last byte has arrived;
        // source state 0 ends the task with state 1.
        if (kind2 == 3 || read == -1) {
            this.state = 2;
        } else {
            SocketReader src3 = this.source;
            RecordCache.enterLock();
            byte kind3 = src3.state;
            RecordCache.exitLock();
            if (kind3 == 0) {
                this.state = 1;
            }
        }
    }
}
