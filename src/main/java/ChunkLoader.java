public final class ChunkLoader extends BaseState {

    private StreamReader decoder;
    private SortedItemList source;
    private int total;
    private int id;
    private byte state;
    private byte[] window;
    private int remaining;
    private int phase;
    private HttpTask stream;

    //-------------------------------------------------------------------------
    //  CONSTRUCTION
    //-------------------------------------------------------------------------

    public ChunkLoader(int resId, SortedItemList source, HttpTask stream, int[] offsets) {
        this.stream = stream;
        this.source = source;
        id = resId;
        state = -1;
        phase = 1;
        window = new byte[0x8000];
        total = offsets[1];
        remaining = total;
    }

    //-------------------------------------------------------------------------
    //  LOADING
    //-------------------------------------------------------------------------

    public final int getPercent() {
        if (isDone()) return 100;
        if (state == 1) {
            int downloaded = total - remaining + ((BufferedReadTask)task).position;
            return (downloaded * 100) / total;
        }
        return -1;
    }

    public final void start() {
        super.start();
        int p = 1;
        if (task != null) {
            p = task.getPriority();
        }
        phase = p;
        status = 2;
        status = 2;
        reset();
    }

    public final int getPhase() {
        return phase;
    }

    public final void open() {
        super.open();
        status = 0;
        state = 0;
        if (RecordCache.existsPath(new CString(id))) {
            phase = 5;
            status = 2;
            status = 2;
            reset();
            return;
        }
        phase = 0;
        decoder = new StreamReader(new CString(id));
        StreamReader s = decoder;
        if (s.decoder == null) {
            s.decoder = new PagedResourceReader(s.input, (byte)1, s.bufferSize);
        }
        task = step();
        if (task != null) task.begin();
    }

    public final Task step() {
        Task r = null;
        switch (state) {
            case 0:
                r = new BufferedReadTask(stream, window, 0x8000);
                state = 1;
                break;

            case 1:
                {
                    BufferedReadTask bt;
                    int count;
                    if ((count = (bt = (BufferedReadTask)task).position) > 0) {
                        byte[] buf = window;
                        PagedResourceReader reader = decoder.decoder;
                        int pos = 0;
                        int continuePage = 0;
                        int pageReady;
                        if (reader.bufferOffset != 0) {
                            continuePage = 1;
                            pageReady = 1;
                        } else {
                            pageReady = 0;
                        }
                        // Store the received bytes page by page; a partly filled page is appended to
                        pages: while (true) {
                            if (pageReady != 0) {
                                int append = continuePage;
                                int written;
                                while (true) {
                                    if (pos >= count) {
                                        written = pos;
                                        break;
                                    }
                                    int space;
                                    if ((space = reader.bufferSize - reader.bufferOffset) > 0) {
                                        int chunk;
                                        if (space < (chunk = count - pos)) {
                                            chunk = space;
                                        }
                                        int pageIndex = reader.pageIndex;
                                        CString path = new CString(reader.baseName);
                                        path.appendChars(new CString(pageIndex).chars);
                                        byte[] data = buf;
                                        int dataLength = chunk;
                                        if (pos > 0) {
                                            data = new byte[chunk];
                                            System.arraycopy(buf, pos, data, 0, chunk);
                                        }
                                        int existingSize = 0;
                                        byte[] existing;
                                        if (append != 0 && (existing = RecordCache.transferFile(path, null, 0, false)) != null) {
                                            int mergedLength = (existingSize = Compression.fileSize(path)) + chunk;
                                            byte[] merged = new byte[mergedLength];
                                            System.arraycopy(existing, 0, merged, 0, existingSize);
                                            System.arraycopy(data, 0, merged, existingSize, chunk);
                                            data = merged;
                                            dataLength = mergedLength;
                                        }
                                        byte[] stored;
                                        int storedLength;
                                        if ((stored = RecordCache.transferFile(path, data, dataLength, true)) == null) {
                                            storedLength = -1;
                                        } else {
                                            storedLength = stored.length;
                                        }
                                        int consumed;
                                        if (storedLength > 0) {
                                            consumed = dataLength - existingSize;
                                        } else {
                                            consumed = -1;
                                        }
                                        append = 1;
                                        if (consumed <= 0) {
                                            written = -1;
                                            break;
                                        }
                                        pos += consumed;
                                        reader.bufferOffset += consumed;
                                    }
                                    if (reader.bufferOffset >= reader.bufferSize) {
                                        reader.pageIndex++;
                                        reader.bufferOffset = 0;
                                        pageReady = 0;
                                        continue pages;
                                    }
                                }
                                if (written == count) {
                                    remaining -= written;
                                    if (remaining == 0) {
                                        decoder.close();
                                        task.finish();
                                        task = null;
                                        if (RecordCache.tryLoadRecord(id, source)) {
                                            SortedItemList fromList = ((GameScreen2)Compression.app.currentScreen).secondaryList;
                                            SortedItemList toList = ((GameScreen2)Compression.app.currentScreen).primaryList;
                                            int index = fromList.indexOfId(fromList.selectedId);
                                            int selectedIndex = ((TextSpan)fromList.items.elementAt(index)).primaryIndex;
                                            fromList.removeSelected();
                                            toList.selectedId = selectedIndex;
                                            status = 1;
                                            state = -1;
                                            return r;
                                        }
                                        phase = 6;
                                        status = 2;
                                        status = 2;
                                        reset();
                                        return r;
                                    }
                                    r = bt;
                                    return r;
                                }
                                phase = 7;
                                status = 2;
                                status = 2;
                                reset();
                                return r;
                            }
                            continuePage = 0;
                            pageReady = 1;
                        }
                    }
                    phase = 8;
                    status = 2;
                    status = 2;
                    reset();
                    break;
                }

            default:
                break;
        }
        return r;
    }

    public final void release() {
        super.release();
        if (window != null) window = null;
        if (decoder != null) {
            decoder.close();
            decoder = null;
        }
        source = null;
    }

    public final void reset() {
        super.reset();
        if (decoder != null) {
            decoder.close();
            RecordCache.keyToGameAction(decoder.input);
            decoder = null;
        }
        state = -1;
    }

}
