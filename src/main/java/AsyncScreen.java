public abstract class AsyncScreen extends ActorScene {
    public StateMachine content2;
    public int mode = 0;

    public AsyncScreen(int assetId, int flags) {
        super(assetId, flags);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        this.content2 = new StateMachine();
        this.mode = getInitialMode();
        if (this.mode == 0) {
            this.buildContent(this.content2);
            this.content2.start();
        }
        Compression.app.canvasState.queue.add(this);
    }

    @Override
    public final void onLeave() {
        StateMachine stateMachine;
        if (!(stateMachine = this.content2).isFinished()) {
            stateMachine.state = 2;
            stateMachine.cancel();
        }
        stateMachine.finish();
        this.content2.release();
        this.content2 = null;
        this.mode = 0;
        super.onLeave();
    }

    @Override
    public void onTick(int x, int y) {
        if (this.mode == 0 && this.currentAction.isActive()) {
            StateMachine stateMachine;
            if (!(stateMachine = this.content2).isFinished()) {
                stateMachine.tick();
            }
            if (stateMachine.isFinished()) {
                this.register();
                if (this.content2.isSucceeded()) {
                    this.onReady();
                } else {
                    ((GameScreen2) Compression.app.canvasState).shop.status = this.content2.getStatus();
                    this.onDone();
                }
            }
        } else if (this.mode != 0) {
            this.register();
            ((GameScreen2) Compression.app.canvasState).inputs.dispatchCommand(this.mode);
        }
    }

    public int getInitialMode() {
        return 0;
    }

    public abstract void buildContent(StateMachine sm);
    public abstract void onReady();
    public abstract void onDone();
}
