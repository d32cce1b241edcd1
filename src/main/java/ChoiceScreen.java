public final class ChoiceScreen extends BaseScreen
{
    private Widget dialog;
    private int selectedKey;

    public final int getTypeId() {
        return 14;
    }

    public final void reset()
    {
        Widget widget = dialog;
        dialog = null;
        widget.relayout();
        super.reset();
        widget.checkPermission(selectedKey);
    }

    public final boolean handleKey(int key)
    {
        boolean handled = false;

        if (key == -22)
        {
            selectedKey = key;
            layoutBoxes();
            phase = 3;
            handled = true;
        }

        if (!handled && !super.handleKey(key))
            return false;
        else
            return true;
    }

    public final void init(Widget widget, Container container)
    {
        dialog = widget;
        getMinHeight();
        setContainer(container);
        CString seq1 = RecordCache.readRecordString(0x110022, 12);
        setTitle(seq1);
        this.container.setFocus(1);

        if (this.container.count == 0)
        {
            CString combined = new CString('\0');
            CString seq13 = RecordCache.readRecordString(0x110022, 13);
            combined.append(seq13);

            CString stripped = RecordCache.stripBackticks(new CString(combined));
            Cell textCell = new Cell();

            TextComposer[] parts = new TextComposer[3];
            TextComposer a1 = loadBitmap(2);
            TextComposer a2 = loadBitmap(7);

            parts[0] = a1;
            parts[1] = a1;
            parts[2] = a2;
            textCell.setParts(parts, (short)3);
            textCell.setEnabled(true);

            textCell.setSize((short)(getWidthValue() - 30), (short)0);

            if (textCell.index != 0)
            {
                textCell.index = 0;
                textCell.refresh();
            }
            textCell.setText(new CString(stripped), true);

            RecordCache.insertAt(this.container, textCell, 0);
        }
    }

    public final void layoutAll()
    {
        super.layoutAll();
        dialog.leftSlider.onTouch(-1, -1);
        RecordCache.layoutRowB(container);
        adjustFooter();
    }

    public final void setActive()
    {
        super.setActive();
        Drag container = this.container;
        container.relayout();
    }

    public final TextComposer loadBitmap(int index)
    {
        AssetHandle handle = Compression.getPanel().loadAsset(0x128025, (short)11, 0);

        int frame = 2;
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

        TextComposer textComposer = (TextComposer)handle.asset.nextValue(frame);
        RecordCache.releaseHolder(handle);
        return textComposer;
    }

    public final boolean hasExtraRow() {
        Widget node = ((GameScreen2)Compression.app.currentScreen).keyReceiver.focus.current();
        return node != null && node.kind == 59;
    }

    public final short getMarginLeft() {
        return (short)(31 + panel.height);
    }

    public ChoiceScreen(int id)
    {
        super(id);
        selectedKey = 0;
        schedule(id, 0, 0);
    }
}
