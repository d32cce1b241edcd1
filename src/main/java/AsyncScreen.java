/**
 * Runs a background StateMachine while the screen is shown and hands its outcome to subclass
 * hooks. onEnter builds and starts a fresh machine only when getInitialMode returns 0, then queues
 * the screen for ticks. Once the finished machine is seen on a tick where the current action is
 * active, onTick unregisters and calls onReady on success, or stores the machine's status in the
 * shop and calls onDone. A nonzero mode skips the machine and is dispatched as an input command
 * instead.
 */
public abstract class AsyncScreen extends ActorScene {
    public StateMachine machine;
    public int mode = 0;

    public AsyncScreen(int assetId, int flags) {
        super(assetId, flags);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        this.machine = new StateMachine();
        this.mode = getInitialMode();
        if (this.mode == 0) {
            this.buildContent(this.machine);
            this.machine.start();
        }
        Compression.app.canvasState.queue.add(this);
    }

    @Override
    public final void onLeave() {
        StateMachine stateMachine;
        // A machine that is still running is set to state 2 and cancelled first, so finish and
        // release always act on a stopped machine.
        if (!(stateMachine = this.machine).isFinished()) {
            stateMachine.state = 2;
            stateMachine.cancel();
        }
        stateMachine.finish();
        this.machine.release();
        this.machine = null;
        this.mode = 0;
        super.onLeave();
    }

    @Override
    public void onTick(int elapsed, int delta) {
        if (this.mode == 0 && this.currentAction.isActive()) {
            StateMachine stateMachine;
            if (!(stateMachine = this.machine).isFinished()) {
                stateMachine.tick();
            }
            if (stateMachine.isFinished()) {
                this.unregister();
                if (this.machine.isSucceeded()) {
                    this.onReady();
                } else {
                    ((GameScreen2) Compression.app.canvasState).shop.status = this.machine.getStatus();
                    this.onDone();
                }
            }
        } else if (this.mode != 0) {
            this.unregister();
            ((GameScreen2) Compression.app.canvasState).inputs.dispatchCommand(this.mode);
        }
    }

    public int getInitialMode() {
        return 0;
    }

    public abstract void buildContent(StateMachine machine);
    public abstract void onReady();
    public abstract void onDone();
}
