/**
 * Scene whose current action is a TitleScene. On entering, it is given this screen as its hud, a
 * text record, and settings 1, 0, 2 and 3 in that order, then it is suspended. Key presses and
 * releases go to that action first and fall back to the inherited handlers. Action 1 is handled
 * only while the first record set of the party has flag 1 set, and selecting it pushes 0 onto that
 * set.
 */
public final class ControlScreen extends ActorScene
{
    public ControlScreen(int id)
    {
        super(id, 819225);
    }

    public final void onEnter()
    {
        super.onEnter();
        TitleScene scene = (TitleScene)this.currentAction;
        scene.hud = this;
        scene.setParent(this.content);
        scene.onMessage(RecordCache.readRecordString(1114146, 10));
        scene.addSetting(1);
        scene.addSetting(0);
        scene.addSetting(2);
        scene.addSetting(3);
        scene.suspend();
    }

    public final BattleScreen2 createAction()
    {
        return new TitleScene();
    }

    public final boolean onMove(int action)
    {
        boolean handled;
        if(!this.currentAction.onKeyDown(action) && !super.onMove(action))
            handled = false;
        else
            handled = true;
        return handled;
    }

    public final boolean onAction(int action)
    {
        boolean handled;
        if(!this.currentAction.onKeyUp(action) && !super.onAction(action))
            handled = false;
        else
            handled = true;
        return handled;
    }

    public final boolean canHandle(int action)
    {
        // Every action other than 1 is left to the base class.
        return action == 1 ? (((GameScreen2)Compression.app.canvasState).party.recordSets[0].isSet(1)) : super.canHandle(action);
    }

    public final void onSelect(int action)
    {
        if(action == 1) {
            ((GameScreen2)Compression.app.canvasState).party.recordSets[0].push(0);
        }
    }
}
