/**
 * Runs a chain of sub-tasks: each one that succeeds is followed by the task nextStep builds, and a
 * failed one fails the whole chain.
 */
public abstract class BaseState extends BaseTask {
    public BaseTask current;

    public abstract BaseTask nextStep();

    public void onFail() {
    }

    public void tick() {
        // Only a running chain advances; a finished chain, or one with no current task, ignores
        // ticks.
        if (this.state != 0 || this.current == null) {
            return;
        }

        this.current.tick();
        if (this.current.state == 2) {
            this.onFail();
            this.state = 2;
            this.cancel();
        } else if (this.current.state == 1) {
            BaseTask next = this.nextStep();
            // A null next step leaves the succeeded task as current, so the chain keeps running
            // and nextStep is asked again on every tick.
            if (next != null) {
                this.current = next;
                next.start();
            }
        }
    }

    public void cancel() {
        if (this.current != null) {
            this.current.release();
            this.current = null;
        }
    }

    public void release() {
        if (this.current != null) {
            this.current.release();
            this.current = null;
        }
    }
}
