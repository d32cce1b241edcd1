// =============================================================
// LabelWidget -- ActorScene whose action is a ConfirmScreen.
// onEnter() reads a message from record 884763 (with the label
// put in place of "%%%%" when one is given), adds two values and
// hands the configured screen over to run.
// =============================================================
public class LabelWidget extends ActorScene
{
    private int slotX;
    private int slotY;
    public int index;
    private CString label;
    private int options;
    private int cursor;

    public LabelWidget(int id, int kind, int slotX_, int slotY_, int options_, int tag, int index_, CString label_)
    {
        super(id, kind);
        slotX = slotX_;
        slotY = slotY_;
        index = index_;
        options = options_;
        cursor = 0;
        label = label_;
    }

    /**
     * Builds the confirm screen: index sets its back key, options picks the message from record
     * 884763, and entries 7 and 8 label slotX and slotY.
     */
    public void onEnter()
    {
        super.onEnter();
        syncCursor();
        ConfirmScreen cs = (ConfirmScreen) currentAction;
        CString lbl = label;
        int idx = index;
        int kind = options;
        int y = slotY;
        int x = slotX;
        cs.backKey = idx;
        cs.pendingDialog = this;
        cs.setParent(content);
        if (lbl != null)
        {
            CString tpl = RecordCache.readRecordString(884763, kind);
            // Each "%%%%" in the message is replaced by the label.
            CString key = new CString("%%%%");
            CString dst = new CString(tpl);
            CString src = lbl;
            dst.replaceAll(key, src);
            cs.onMessage(dst);
        }
        else
        {
            CString tpl = RecordCache.readRecordString(884763, kind);
            cs.onMessage(tpl);
        }
        cs.items.setCapacity(2);
        CString vx = RecordCache.readRecordString(884763, 7);
        cs.buildItem(vx, x);
        CString vy = RecordCache.readRecordString(884763, 8);
        cs.buildItem(vy, y);
        cs.suspend();
    }

    public final BattleScreen2 createAction()
    {
        return new ConfirmScreen();
    }

    public void syncCursor()
    {
        VolumeController bs = rightSlider;
        bs.setState(cursor, index);
    }

    /**
     * The kind argument is ignored in this chain; 884763 is passed in its place and the index
     * becomes -74.
     */
    public LabelWidget(int id, int slotX_, int slotY_, int options_)
    {
        this(id, 884763, slotX_, slotY_, options_);
    }

    private LabelWidget(int id, int kind, int slotX_, int slotY_, int options_)
    {
        this(id, 884763, slotX_, slotY_, options_, -74);
    }

    public LabelWidget(int id, int kind, int slotX_, int slotY_, int options_, int index_)
    {
        this(id, kind, slotX_, slotY_, options_, 0, index_, null);
    }
}
