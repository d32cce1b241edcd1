/**
 * Reads a framed key/value block from a source task and stores the values it finds.
 */
public final class SettingsLoader extends BaseState {
    /**
     * Byte length of the body, read from the header; it is -1 until known.
     */
    private int blockLength;
    /**
     * Step for nextStep: 0 reads the header, 1 checks it, 2 parses the body, and -1 means idle or
     * ended.
     */
    private int parseState;
    private byte[] buffer;
    /**
     * Number of body bytes actually received.
     */
    private int count;
    /**
     * Code returned by getStatus; it is 8 after a parse failure.
     */
    private int status;
    private IntHolder reader;
    /**
     * The caller's array receives the list, dl and poll values at indexes 0 to 2, and index 3 is
     * zeroed for each unknown name.
     */
    private int[] sizes;
    private HttpTask source;

    public SettingsLoader(HttpTask source, int[] sizes) {
        this.buffer = null;
        this.source = source;
        this.blockLength = -1;
        this.parseState = -1;
        this.status = 0;
        this.sizes = sizes;
        this.reader = new IntHolder();
        this.buffer = new byte[1024];
    }

    @Override
    public final int getProgress() {
        // Reports 100 only after success and -1 otherwise, because partial progress is not
        // tracked.
        return isSucceeded() ? 100 : -1;
    }

    @Override
    public final void start() {
        super.start();
        this.state = 0;
        this.parseState = 0;
        this.count = 0;
        // The chain begins with step 0, the 8-byte header read.
        this.current = nextStep();
        this.current.start();
    }

    @Override
    public final void finish() {
        super.finish();
    }

    @Override
    public final BaseTask nextStep() {
        BaseTask next = null;

        switch (this.parseState) {
            case 0:
                // Read header
                next = new BufferedReadTask(this.source, this.buffer, 8);
                this.parseState = 1;
                break;
            case 1:
                // Parse header
                BufferedReadTask readTask = (BufferedReadTask) this.current;
                // A header shorter than 8 bytes fails.
                if (readTask.position == 8) {
                    RecordCache.setStream(buffer, reader);
                    int magic = RecordCache.readInt(reader);
                    // Header magic
                    if (magic == -285212690) {
                        blockLength = RecordCache.readInt(reader);
                        // A negative length fails. A length above 1024 replaces the buffer with
                        // one of that size, while smaller bodies reuse the 1024-byte buffer.
                        if (blockLength < 0) {
                            fail();
                            break;
                        }
                        if (blockLength > 1024) {
                            buffer = null;
                            buffer = new byte[blockLength];
                        }
                        // The same read task is reused for the body, pointed at the current buffer
                        // with its position reset so it reads blockLength bytes from the start.
                        next = readTask;
                        readTask.buffer = buffer;
                        readTask.length = blockLength;
                        readTask.position = 0;
                        parseState = 2;
                    } else {
                        fail();
                    }
                } else {
                    fail();
                }
                break;
            case 2:
                // Parse data
                count = ((BufferedReadTask) current).position;
                if (count > 0) {
                    RecordCache.setStream(buffer, reader);
                    // Reads name/value pairs until the received bytes are used up. No value is
                    // read for news or for unknown names.
                    while (reader.position < count) {
                        CString name = Compression.readString(reader);
                        // Map parameter name to enum index
                        int field = 0;
                        if (name.contentEquals(new CString("uid"))) {
                            field = 1;
                        } else if (name.contentEquals(new CString("list"))) {
                            field = 3;
                        } else if (name.contentEquals(new CString("dl"))) {
                            field = 4;
                        } else if (name.contentEquals(new CString("news"))) {
                            field = 2;
                        } else if (name.contentEquals(new CString("poll"))) {
                            field = 5;
                        }
                        switch (field) {
                            case 1:
                                ((GameScreen2) Compression.app.canvasState).slots2[0] = RecordCache.readInt(reader);
                                break;
                            case 2:
                                break;
                            case 3:
                                sizes[0] = RecordCache.readInt(reader);
                                break;
                            case 4:
                                sizes[1] = RecordCache.readInt(reader);
                                break;
                            case 5:
                                sizes[2] = RecordCache.readInt(reader);
                                break;
                            default:
                                sizes[3] = 0;
                                break;
                        }
                    }
                    // On success the state becomes 1, the steps end and the read task is released;
                    // next stays null, which ends the chain.
                    this.state = 1;
                    this.parseState = -1;
                    this.current.release();
                    this.current = null;
                } else fail();
                break;
        }
        return next;
    }

    @Override
    public final void release() {
        super.release();
        if (buffer != null) {
            buffer = null;
        }
    }

    @Override
    public final void cancel() {
        super.cancel();
        this.parseState = -1;
    }

    @Override
    public final void onFail() {
        super.onFail();
        if (this.current != null) {
            this.status = this.current.getStatus();
            // A child status of 0 or 1 is replaced with 8, so the failure reports code 8 instead.
            if (this.status == 1 || this.status == 0) {
                this.status = 8;
            }
        }
    }

    @Override
    public final int getStatus() { return this.status; }

    /**
     * Releases the running step and marks the loader failed with state 2 and status 8; the caller
     * then returns null as the next step.
     */
    private void fail() {
        this.current.release();
        this.current = null;
        this.state = 2;
        this.parseState = -1;
        this.status = 8;
    }
}
