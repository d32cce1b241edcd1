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
    /**
     * Record entry number passed with 884763 to readRecordString in onEnter to fetch the message
     * template.
     */
    private int options;
    private int cursor;

    /**
     * The shorter constructors all end here with tag 0 and a null label. The cursor always starts
     * at 0, so syncCursor passes 0 until something else changes it.
     */
    public LabelWidget(int id, int kind, int slotX, int slotY, int options, int tag, int index, CString label)
    {
        super(id, kind);
        this.slotX = slotX;
        this.slotY = slotY;
        this.index = index;
        this.options = options;
        cursor = 0;
        this.label = label;
    }

    public void onEnter()
    {
        super.onEnter();
        syncCursor();
        // createAction returns a ConfirmScreen, and this cast relies on currentAction being that
        // object.
        ConfirmScreen cs = (ConfirmScreen) currentAction;
        cs.backKey = index;
        cs.pendingDialog = this;
        cs.setParent(content);
        if (label != null)
        {
            // replaceAll runs on dst, which is built from tpl. Every "%%%%" in the template
            // becomes the label. Without a label, the else branch shows the template unchanged.
            CString tpl = RecordCache.readRecordString(884763, options);
            CString key = new CString("%%%%");
            CString dst = new CString(tpl);
            dst.replaceAll(key, label);
            cs.onMessage(dst);
        }
        else
        {
            CString tpl = RecordCache.readRecordString(884763, options);
            cs.onMessage(tpl);
        }
        // Capacity 2 matches the two buildItem calls below. Entries 7 and 8 of the same record
        // give the two item texts, paired with slotX and slotY.
        cs.items.setCapacity(2);
        CString vx = RecordCache.readRecordString(884763, 7);
        cs.buildItem(vx, slotX);
        CString vy = RecordCache.readRecordString(884763, 8);
        cs.buildItem(vy, slotY);
        // suspend comes last, only after the message and both items are in place.
        cs.suspend();
    }

    public final BattleScreen2 createAction()
    {
        return new ConfirmScreen();
    }

    public void syncCursor()
    {
        rightSlider.setState(cursor, index);
    }

    public LabelWidget(int id, int slotX, int slotY, int options)
    {
        this(id, 884763, slotX, slotY, options);
    }

    /**
     * The kind argument is ignored. This passes 884763 as kind and -74 as index to the
     * six-argument constructor.
     */
    private LabelWidget(int id, int kind, int slotX, int slotY, int options)
    {
        this(id, 884763, slotX, slotY, options, -74);
    }

    public LabelWidget(int id, int kind, int slotX, int slotY, int options, int index)
    {
        this(id, kind, slotX, slotY, options, 0, index, null);
    }
}
