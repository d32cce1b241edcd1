/**
 * Runs a server exchange as a chain of subtasks held in current. First a WorkerAction sends a
 * request built from mode, x, y and z together with the event log rows. Then a SettingsLoader
 * fills slots, and finally a loader chosen by mode (ResourceLoader3, ChunkLoader or ChunkDecoder)
 * fills items or results. step selects what nextStep builds next, and each later step releases the
 * previous subtask; completion clears the event log and sets state 1, while a zero slots[3] ends
 * the chain with status 8 and state 2.
 */
public final class StateMachine extends BaseState {
    public IntList results;
    public SortedItemList items;
    /**
     * Chooses the final loader: 0 for ResourceLoader3, 1 for ChunkLoader, 2 for ChunkDecoder.
     */
    public byte mode = (byte) -1;
    public int x;
    public int y;
    public int z;
    /**
     * Next case for nextStep: 0 request, 1 settings, 2 loader, 4 to 6 completion, and -1 after
     * cancel.
     */
    private int step = -1;
    private int status = 1;
    private HttpTask worker;
    /**
     * Four ints, each -1 until SettingsLoader fills them; slots[3] equal to 0 stops the chain
     * before any loader runs.
     */
    private int[] slots;

    public StateMachine() {
        int sz = 4;
        this.slots = new int[sz];

        for (int idx = 0; idx < sz; ++idx) {
            this.slots[idx] = -1;
        }

        if (this.worker == null) {
            this.worker = Compression.getWorkspace();
        }
    }

    public final int getStatus() { return this.status; }

    public final int getProgress() {
        // Returns 100 once succeeded and the loader's own percentage during steps 4 to 6; any
        // other step returns -1.
        if (this.isSucceeded()) {
            return 100;
        } else if (this.step != 5 && this.step != 4 && this.step != 6) {
            return -1;
        } else {
            BaseTask task = this.current;
            return task.getProgress();
        }
    }

    public final void onFail() {
        super.onFail();
        // A failure records the running subtask's status, or 1 when there is none, before
        // cancelling.
        int status = 1;
        if (this.current != null) {
            status = this.current.getStatus();
        }

        this.status = status;
        this.state = 2;
        this.state = 2;
        this.cancel();
    }

    public final void start() {
        super.start();
        this.state = 0;
        this.step = 0;
        this.status = 0;
        // Only the first subtask is built and started here; later ones come from further nextStep
        // calls.
        this.current = this.nextStep();
        this.current.start();
    }

    public final void finish() {
        super.finish();
        this.state = 2;
        this.cancel();
        this.items = null;
    }

    public final BaseTask nextStep() {
        BaseTask task = null;
        switch (this.step) {
            case 0:
                boolean hasRows;
                if (((GameScreen2) Compression.app.canvasState).eventLog.count != 0) {
                    hasRows = true;
                } else {
                    hasRows = false;
                }

                if (hasRows) {
                    // each row is written as three ints
                    byte[] data = new byte[12 * ((GameScreen2) Compression.app.canvasState).eventLog.count];
                    IntHolder holder = new IntHolder();
                    RecordCache.setStream(data, holder);
                    LineCache hud = ((GameScreen2) Compression.app.canvasState).eventLog;
                    int idx = 0;

                    while (true) {
                        if (idx >= hud.count) {
                            task = new WorkerAction(this.worker, RecordCache.buildServerRequest(this.mode, this.x, this.y, this.z), data);
                            break;
                        }

                        // Null rows are skipped, so their share of the array stays as zero bytes
                        // at its end.
                        if (hud.rows[idx] != null) {
                            int[] row = hud.rows[idx];
                            RecordCache.writeInt(row[0], holder);
                            RecordCache.writeInt(row[1], holder);
                            RecordCache.writeInt(row[2], holder);
                        }

                        ++idx;
                    }
                } else {
                    task = new WorkerAction(this.worker, RecordCache.buildServerRequest(this.mode, this.x, this.y, this.z), (byte) 0);
                }

                this.step = 1;
                break;
            case 1:
                this.current.release();
                this.current = null;
                task = new SettingsLoader(this.worker, this.slots);
                this.step = 2;
                break;
            case 2:
                this.current.release();
                this.current = null;
                // slots[3] is read after SettingsLoader ran in the previous step; an unlisted mode
                // leaves task null.
                if (this.slots[3] != 0) {
                    if (this.mode == 0) {
                        task = new ResourceLoader3(this.items, this.worker, this.slots);
                        this.step = 4;
                    } else if (this.mode == 1) {
                        task = new ChunkLoader(this.x, this.items, this.worker, this.slots);
                        this.step = 5;
                    } else if (this.mode == 2) {
                        task = new ChunkDecoder(this.results, this.worker, this.slots);
                        this.step = 6;
                    }
                } else {
                    this.status = 8;
                    this.state = 2;
                    this.state = 2;
                    this.cancel();
                }
                break;
            case 4:
            case 5:
            case 6:
                LineCache hud;
                (hud = ((GameScreen2) Compression.app.canvasState).eventLog).clear();
                hud.count = 0;
                hud.writeIndex = 0;
                this.state = 1;
                this.current.release();
                this.current = null;
                break;
            default:
                break;
        }
        return task;
    }

    public final void release() {
        super.release();
        if (this.worker != null) {
            this.worker = null;
        }

    }

    public final void cancel() {
        super.cancel();
        // The worker is kept but notified through changeState(false); the current subtask is
        // released and dropped.
        if (this.worker != null) {
            this.worker.changeState(false);
        }

        if (this.current != null) {
            this.current.release();
            this.current = null;
        }

        // Step -1 makes nextStep return no task until start runs again.
        this.step = -1;
    }
}
