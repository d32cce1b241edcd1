// =============================================================
// WorkerAction -- BaseTask that hands a message (and an optional
// binary body) to an HttpTask worker. Completes when the worker
// either finishes or fails.
// =============================================================
public final class WorkerAction extends BaseTask
{
    /**
     * The worker driven by tick, cleared by release.
     */
    private HttpTask owner;

    // method is 1 when a body is given, else 0
    public WorkerAction(HttpTask worker, CString message, byte[] body)
    {
        owner = worker;
        int method = (body != null) ? 1 : 0;
        HttpTask r = owner;
        RecordCache.newStringArray(8);
        RecordCache.newStringArray(8);
        // method is 1 when a body is given and 0 otherwise.
        r.method = (byte) method;
        r.url.append(message);
        r.running = true;
        if (body != null)
        {
            r.body = body;
        }
    }

    public final void start()
    {
        super.start();
        // The action is set to state 0 after super.start runs.
        state = 0;
    }

    public final void tick()
    {
        super.tick();
        // start the worker, or advance it if it is already running
        HttpTask w = owner;
        boolean stopped = false;
        // Worker fields are read and written only between enterLock and exitLock.
        RecordCache.enterLock();
        // For a running worker, mode 2 marks it done (state 2), and mode 3 calls changeState(true)
        // once the lock is released.
        if (w.state == 1)
        {
            if (w.mode == 2)
            {
                w.state = 2;
            }
            else if (w.mode == 3)
            {
                stopped = true;
            }
        }
        else
        {
            // Otherwise the worker is started: state 1, mode 1, a thread created if absent and
            // started if not alive. An IllegalThreadStateException from start is ignored.
            w.state = 1;
            w.mode = 1;
            if (w.thread == null)
            {
                w.thread = new Thread(w);
            }
            if (w.thread.isAlive() == false)
            {
                try
                {
                    w.thread.start();
                }
                catch (IllegalThreadStateException e)
                {
                }
            }
            w.bytesRead = 0;
            if (w.running)
            {
                w.lastByte = -1;
                if (w.running)
                {
                    w.bufferLength = 0;
                }
                else
                {
                    w.paused = false;
                }
            }
        }
        RecordCache.exitLock();
        if (stopped)
        {
            w.changeState(true);
        }
        // read the worker state under the lock
        HttpTask w2 = owner;
        RecordCache.enterLock();
        byte workerState = w2.state;
        RecordCache.exitLock();
        // A worker in state 2 sets this action to 1. States 0, 3 or any unknown value set 2, and
        // state 1 leaves it unchanged.
        if (workerState == 2)
        {
            state = 1;
        }
        else if (workerState == 0 || workerState == 3)
        {
            state = 2;
        }
        else if (workerState == 1)
        {
            // still running
        }
        else
        {
            state = 2;
        }
    }

    public final void release()
    {
        super.release();
        owner = null;
    }

    public final int getStatus()
    {
        return 2;
    }

    /**
     * The flag is ignored and no body is passed, so method becomes 0.
     */
    public WorkerAction(HttpTask worker, CString message, byte flag)
    {
        this(worker, message);
    }

    private WorkerAction(HttpTask worker, CString message)
    {
        this(worker, message, null);
    }
}
