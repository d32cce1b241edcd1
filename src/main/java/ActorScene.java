/**
 * Scene that owns one BattleScreen2 action, built by the subclass's createAction during load and
 * activated at once, and passes its lifecycle and input through that action before its own base
 * behaviour. Loading is complete only when the action is ready, and event and key handling give
 * the action the first chance. Leaving disposes the action and clears the field. isLoaded and
 * onBack use the action without a null check, so they must follow load.
 */
public abstract class ActorScene extends CommonBase
{
    public BattleScreen2 currentAction;
    
    public ActorScene(final int id, final int variant) {
        super(id, variant);
    }
    
    public void onLeave() {
        if (this.currentAction != null) {
            this.currentAction.dispose();
            this.currentAction = null;
        }
        super.onLeave();
    }
    
    public final boolean isLoaded() {
        return super.isLoaded() && this.currentAction.isReady();
    }
    
    public final void load() {
        super.load();
        (this.currentAction = this.createAction()).activate();
    }
    
    public final void onBack() {
        super.onBack();
        this.currentAction.onOpened();
    }
    
    public final boolean dispatchEvent(final Drag src, final int type, final int code) {
        // The action sees the event first; the superclass handles it only when there is no action
        // or the action returns false.
        return (this.currentAction != null && this.currentAction.dispatchEvent(src, type, code)) || super.dispatchEvent(src, type, code);
    }
    
    public final boolean checkPermission(final int key) {
        boolean handled;
        // A busy action is skipped, so the key falls through to isKeyBound and then to the
        // superclass.
        if (this.currentAction != null && !this.currentAction.isBusy()) {
            handled = this.currentAction.checkPermission(key);
        }
        else {
            handled = false;
        }
        return handled || this.isKeyBound(key) || super.checkPermission(key);
    }
    
    public final void onCreate() {
        if (this.currentAction != null) {
            this.currentAction.invalidate();
        }
    }
    
    public final void onPause() {
        if (this.currentAction != null) {
            boolean active = false;
            final BattleScreen2 currentAction = this.currentAction;
            if (currentAction.state == 2 || currentAction.state == 3 || currentAction.state == 1) {
                active = true;
            }
            if (active) {
                Compression.app.canvasState.queue.add(this.currentAction);
            }
        }
    }
    
    public boolean isKeyBound(final int key) {
        return false;
    }
    
    public abstract BattleScreen2 createAction();
}
