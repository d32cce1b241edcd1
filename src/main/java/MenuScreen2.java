/**
 * Lays out a menu view with type id 4, where layoutMenu wraps a title text and places a centred
 * frame whose height follows the text. Its vertical position and its open behaviour depend on
 * whether the mission layout is in state 2. When the shared primary list's selection has no
 * entries, item layout is skipped and the top margin is the 7-pixel padding alone.
 */
public class MenuScreen2 extends MenuScreen {
    public MenuScreen2(int idx) {
        super(idx);
        schedule(idx, 0, 0);
    }

    public int getTypeId() {
        return 4;
    }

    public final void layoutMenu(CString text) {
        TextArea area = this.textArea;
        // The text is wrapped to the panel width and its laid-out height is passed to resize. The
        // frame is then sized to the panel width by baseHeight and centred horizontally at
        // getPanelY.
        this.textArea.setContent(text, this.getPanelWidth(), 1);
        short textHeight = area.layoutText(this.isEnabled(), this.getIndent(), 1);
        area.setPosition((short) 0, this.getTopMargin());
        resize(textHeight);
        this.frameGroup.setSize(this.getPanelWidth(), this.baseHeight);
        this.frameGroup.setPosition((short) ((this.width - this.frameGroup.width) / 2), this.getPanelY());
        this.setContentHeight(this.baseHeight);
        area.refreshAll();
        // Goes back to the first page before the text area opens.
        area.pageOffset = 0;
        area.open();

    }

    public final void layoutItems() {
        if (RecordCache.countEntries(((GameScreen2) Compression.app.canvasState).primaryList.selectedId) != 0) {
            super.layoutItems();
        }

    }

    public short getPanelY() {
        int compact;
        // Mission layout state 2 places the panel at y 69; any other state puts it at 188.
        if (RecordCache.getLayout().state == 2) {
            compact = 1;
        } else {
            compact = 0;
        }

        short panelY;
        if (compact == 0) {
            panelY = (short) 188;
        } else {
            panelY = (short) 69;
        }

        return panelY;
    }

    public final short getTopMargin() {
        short base;
        if (RecordCache.countEntries(((GameScreen2) Compression.app.canvasState).primaryList.selectedId) == 0) {
            base = 0;
        } else {
            base = super.getTopMargin();
        }

        // Example: with an empty selection the margin is 0 + 7 = 7; otherwise it is the base
        // margin plus 7.
        return (short) (base + 7);
    }

    public final short getPadding() {
        return 7;
    }

    public void open() {
        int compact;
        if (RecordCache.getLayout().state == 2) {
            compact = 1;
        } else {
            compact = 0;
        }

        // In layout state 2 the boxes are laid out here and phase becomes 3; otherwise the session
        // is sent command 4 instead.
        if (compact != 0) {
            this.layoutBoxes();
            this.phase = 3;
        } else {
            RecordCache.getStageView().handleCommand((byte) 4, -1);
        }

    }

    public final void sendCommand() { }

    public int getFrameIndex() {
        return 19;
    }
}
