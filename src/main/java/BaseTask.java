/**
 * One asynchronous step driven frame by frame. state is 0 while running, 1 once succeeded and 2
 * once failed.
 */
public abstract class BaseTask {
    public int state;

    public void start() {
        this.state = 0;
    }

    public void tick() {
    }

    public void cancel() {
    }

    public void release() {
    }

    public void finish() {
    }

    public int getProgress() {
        return -1;
    }

    public int getStatus() {
        return 2;
    }

    /**
     * True after success (1) and after failure (2); isSucceeded tells the two apart.
     */
    public boolean isFinished() {
        return this.state != 0;
    }

    public boolean isSucceeded() {
        return this.state == 1;
    }
}
