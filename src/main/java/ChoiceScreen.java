/**
 * A screen that, once init has attached a dialog widget and a parent container, shows a header
 * message, calls setSelected(1) on its list and, when the list is still empty, inserts one wrapped
 * text cell built from a stored record string. Key -22 stores the key, lays out the boxes and
 * moves to phase 3. Reset later detaches the dialog, resets the base and passes that stored key to
 * the dialog's checkPermission.
 */
public final class ChoiceScreen extends BaseScreen
{
    private Widget dialog;
    private int selectedKey;

    public final int getTypeId() {
        return 14;
    }

    /**
     * Needs a dialog set by init. The key passed on is the one stored by checkPermission, or 0
     * from the constructor if -22 never arrived.
     */
    public final void reset()
    {
        Widget widget = dialog;
        dialog = null;
        widget.invalidate();
        super.reset();
        widget.checkPermission(selectedKey);
    }

    public final boolean checkPermission(int key)
    {
        boolean handled = false;

        if (key == -22)
        {
            selectedKey = key;
            layoutBoxes();
            phase = 3;
            handled = true;
        }

        // True when -22 was handled here or the base class accepted the key.
        if (!handled && !super.checkPermission(key))
            return false;
        else
            return true;
    }

    public final void init(Widget widget, Container container)
    {
        dialog = widget;
        clearItems();
        setParent(container);
        onMessage(RecordCache.readRecordString(0x110022, 12));
        this.list.setSelected(1);

        if (this.list.count == 0)
        {
            CString combined = new CString('\0');
            combined.append(RecordCache.readRecordString(0x110022, 13));

            CString stripped = RecordCache.stripBackticks(new CString(combined));
            Cell textCell = new Cell();

            // Slots 0 and 1 use font index 2 (asset frame 2), and slot 2 uses index 7 (frame 20).
            TextMeasurer[] parts = new TextMeasurer[3];
            TextMeasurer font = loadFont(2);
            TextMeasurer font2 = loadFont(7);

            parts[0] = font;
            parts[1] = font;
            parts[2] = font2;
            textCell.setFonts(parts, (short)3);
            textCell.setWrap(true);

            // The cell is 30 narrower than the panel, e.g. 210 for a panel 240 wide.
            textCell.setSize((short)(getPanelWidth() - 30), (short)0);

            if (textCell.align != 0)
            {
                textCell.align = 0;
                textCell.invalidate();
            }
            textCell.setText(new CString(stripped), true);

            RecordCache.insertAt(this.list, textCell, 0);
        }
    }

    public final void layoutAll()
    {
        super.layoutAll();
        dialog.leftSlider.setState(-1, -1);
        RecordCache.layoutRow(list);
        adjustFooter();
    }

    public final void setActive()
    {
        super.setActive();
        this.list.invalidate();
    }

    public final TextMeasurer loadFont(int index)
    {
        AssetHandle handle = Compression.getPanel().load(0x128025, (short)11, 0);

        int frame = 2;
        // Index 0 gives frame 0, 2 gives frame 2 and 7 gives frame 20; any other index falls back
        // to frame 2.
        switch (index) {
            case 0:
                frame = 0;
                break;
            case 2:
                frame = 2;
                break;
            case 7:
                frame = 20;
                break;
            default:
                break;
        }

        TextMeasurer textComposer = (TextMeasurer)handle.asset.nextValue(frame);
        // The handle is released once the frame value has been taken from its asset.
        RecordCache.releaseHolder(handle);
        return textComposer;
    }

    public final boolean hasBackdrop() {
        Widget node = ((GameScreen2)Compression.app.canvasState).inputs.valueStack.peek();
        return node != null && node.kind == 59;
    }

    public final short getTopMargin() {
        return (short)(31 + panel.height);
    }

    public ChoiceScreen(int id)
    {
        super(id);
        selectedKey = 0;
        schedule(id, 0, 0);
    }
}
