/**
 * Downloads a resource of known size from an HTTP task into paged record storage, then loads it as
 * a record. start skips the work when a record path for the id already exists; otherwise it opens
 * a stream reader with a paged writer and creates a read task that fills a 32 KB window. Each
 * nextStep call stores the bytes that task read across pages and hands the same task back while
 * bytes remain. After the last byte it loads the record and moves the selected entry from the game
 * screen's secondary list to its primary list. Any failure sets a status code and state 2 and
 * calls cancel, which deletes the stored pages.
 */
public final class ChunkLoader extends BaseState {

    private StreamReader decoder;
    private SortedItemList source;
    private int total;
    private int id;
    /**
     * -1 when idle or finished, 0 before the read task exists, 1 while chunks are being stored.
     */
    private byte step;
    private byte[] window;
    /**
     * Bytes still expected; starts at sizes[1] and drops only when a whole window read has been
     * stored.
     */
    private int remaining;
    /**
     * 1 initially and as the default on failure, 0 while running, 5 when the record already
     * exists, 6 when the stored record fails to load, 7 when a page write fails, 8 when a read
     * returned no bytes.
     */
    private int status;
    private HttpTask stream;

    //-------------------------------------------------------------------------
    //  CONSTRUCTION
    //-------------------------------------------------------------------------

    public ChunkLoader(int resId, SortedItemList source, HttpTask stream, int[] sizes) {
        this.stream = stream;
        this.source = source;
        id = resId;
        step = -1;
        status = 1;
        window = new byte[0x8000];
        total = sizes[1];
        remaining = total;
    }

    //-------------------------------------------------------------------------
    //  LOADING
    //-------------------------------------------------------------------------

    public final int getProgress() {
        if (isSucceeded()) return 100;
        if (step == 1) {
            // Counts bytes already stored plus bytes in the current window. For example, total
            // 100000, remaining 60000 and position 5000 give 45 percent. Outside step 1 and before
            // success the result is -1.
            int downloaded = total - remaining + ((BufferedReadTask)current).position;
            return (downloaded * 100) / total;
        }
        return -1;
    }

    public final void onFail() {
        super.onFail();
        // Takes the failing task's own status when one is running, else keeps 1.
        int failStatus = 1;
        if (current != null) {
            failStatus = current.getStatus();
        }
        status = failStatus;
        state = 2;
        cancel();
    }

    public final int getStatus() {
        return status;
    }

    public final void start() {
        super.start();
        state = 0;
        step = 0;
        // An existing record for this id ends the loader at once with status 5 and no download.
        if (RecordCache.existsPath(new CString(id))) {
            status = 5;
            state = 2;
            cancel();
            return;
        }
        status = 0;
        decoder = new StreamReader(new CString(id));
        StreamReader s = decoder;
        // Gives the stream reader a paged writer over the same path and buffer size if it has
        // none, since step 1 writes through it.
        if (s.decoder == null) {
            s.decoder = new PagedResourceReader(s.path, (byte)1, s.bufferSize);
        }
        current = nextStep();
        if (current != null) current.start();
    }

    public final BaseTask nextStep() {
        BaseTask r = null;
        switch (step) {
            case 0:
                // The read task fills at most 0x8000 bytes of the shared window.
                r = new BufferedReadTask(stream, window, 0x8000);
                step = 1;
                break;

            case 1:
                {
                    BufferedReadTask bt;
                    int count;
                    if ((count = (bt = (BufferedReadTask)current).position) > 0) {
                        byte[] buf = window;
                        PagedResourceReader reader = decoder.decoder;
                        int pos = 0;
                        int continuePage = 0;
                        int pageReady;
                        // A page left partly filled by the previous window is continued with
                        // append on. Otherwise the loop starts a fresh page with append off.
                        if (reader.bytesConsumed != 0) {
                            continuePage = 1;
                            pageReady = 1;
                        } else {
                            pageReady = 0;
                        }
                        // Store the received bytes page by page; a partly filled page is appended to
                        // the part already stored.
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
                                    // Each pass writes at most the room left in the current page.
                                    // For example, with page size 1000, 300 already stored and
                                    // 2500 bytes read: 700 complete the open page, 1000 fill the
                                    // next one, and 800 start a third that stays open with
                                    // bytesConsumed 800.
                                    if ((space = reader.chunkSize - reader.bytesConsumed) > 0) {
                                        int chunk;
                                        if (space < (chunk = count - pos)) {
                                            chunk = space;
                                        }
                                        int pageIndex = reader.chunkIndex;
                                        CString path = new CString(reader.pathPrefix);
                                        path.appendBytes(new CString(pageIndex).data);
                                        byte[] data = buf;
                                        int dataLength = chunk;
                                        // A slice starting past 0 is copied out; at 0 the whole
                                        // window is passed, with dataLength limiting the write.
                                        if (pos > 0) {
                                            data = new byte[chunk];
                                            System.arraycopy(buf, pos, data, 0, chunk);
                                        }
                                        int existingSize = 0;
                                        byte[] existing;
                                        // When appending, the stored page is read back and the new
                                        // bytes are written after it, so the record is rewritten
                                        // whole.
                                        if (append != 0 && (existing = RecordCache.transferFile(path, null, 0, false)) != null) {
                                            int mergedLength = (existingSize = Compression.recordSize(path)) + chunk;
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
                                            // Counts only the new bytes, so consumed equals chunk
                                            // whenever the write returned data.
                                            consumed = dataLength - existingSize;
                                        } else {
                                            consumed = -1;
                                        }
                                        // Later slices of the same page are appended to what this
                                        // write stored.
                                        append = 1;
                                        if (consumed <= 0) {
                                            written = -1;
                                            break;
                                        }
                                        pos += consumed;
                                        reader.bytesConsumed += consumed;
                                    }
                                    // A full page advances chunkIndex and restarts the outer loop,
                                    // which clears continuePage so the next page is written fresh.
                                    if (reader.bytesConsumed >= reader.chunkSize) {
                                        reader.chunkIndex++;
                                        reader.bytesConsumed = 0;
                                        pageReady = 0;
                                        continue pages;
                                    }
                                }
                                // written is -1 after a failed write, so only a fully stored
                                // window counts toward remaining.
                                if (written == count) {
                                    remaining -= written;
                                    if (remaining == 0) {
                                        decoder.close();
                                        current.finish();
                                        current = null;
                                        // The selected secondary entry is removed and its
                                        // primaryIndex becomes the primary list's selection. State
                                        // 1 marks success, and r stays null.
                                        if (RecordCache.tryLoadRecord(id, source)) {
                                            SortedItemList fromList = ((GameScreen2)Compression.app.canvasState).secondaryList;
                                            SortedItemList toList = ((GameScreen2)Compression.app.canvasState).primaryList;
                                            int index = fromList.indexOfId(fromList.selectedId);
                                            int selectedIndex = ((TextSpan)fromList.items.elementAt(index)).primaryIndex;
                                            fromList.removeSelected();
                                            toList.selectedId = selectedIndex;
                                            state = 1;
                                            step = -1;
                                            return r;
                                        }
                                        status = 6;
                                        state = 2;
                                        cancel();
                                        return r;
                                    }
                                    // More bytes are due, so the same read task is returned as the
                                    // next step.
                                    r = bt;
                                    return r;
                                }
                                status = 7;
                                state = 2;
                                cancel();
                                return r;
                            }
                            continuePage = 0;
                            pageReady = 1;
                        }
                    }
                    // Reached when the read task delivered no bytes.
                    status = 8;
                    state = 2;
                    cancel();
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

    public final void cancel() {
        super.cancel();
        if (decoder != null) {
            decoder.close();
            // Unlike release, cancel also deletes the stores under the reader's path, dropping any
            // partly written pages.
            RecordCache.deleteStores(decoder.path);
            decoder = null;
        }
        step = -1;
    }

}
