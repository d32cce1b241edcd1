/**
 * Runs the server StateMachine a script waits on. Each tick advances it; once it ends, the result
 * code is sent to the waiting script as command 5.
 */
public class TimeoutHandler extends Listener {
    public StateMachine target;
    public IntList results;
    public int elapsedTicks;

    public void clear() {
        if (this.target != null) {
            // The machine is finished before it is released.
            this.target.finish();
            this.target.release();
            this.target = null;
        }

        this.unregister();
        this.elapsedTicks = 0;
    }

    public void onTick(int elapsed, int delta) {
        if (this.target == null) {
            return;
        }

        this.elapsedTicks += delta;
        this.target.tick();
        if (this.target.isFinished()) {
            // The status is read before clear() releases the target.
            int value = this.target.getStatus();
            // Cleared before the command is sent, so the handler is already unregistered when the
            // script reacts.
            this.clear();
            RecordCache.getStageView().handleCommand((byte)5, value);
        }
    }
}
