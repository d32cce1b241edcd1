public class MenuScreen2 extends MenuScreen {
    public MenuScreen2(int idx) {
        super(idx);
        init(idx, 0, 0);
    }

    public int getTypeId() {
        return 4;
    }

    public void onEnter(Container owner, CString title) {
        // The sub menu is rebuilt on each entry and attached under the header.
        this.subMenu = (TextArea) ((GameScreen2) Engine.host.game).board.create(35, 1212453, 0, 0);
        this.setParent(owner);
        this.subMenu.setParent(this.header);
        this.selectedIndex = 0;
        this.subMenu.setText(title, this.getInnerWidth(), 1);
    }

    public final void layoutMenu(CString text) {
        TextArea menu = this.subMenu;
        this.subMenu.setText(text, this.getInnerWidth(), 1);
        // Measures the wrapped text first so the header can be sized to the resulting content
        // height.
        short textHeight = menu.measure(this.getLineHeight(), this.getMaxHeight(), 1);
        menu.setPosition((short) 0, this.getMarginLeft());
        setTextHeight(textHeight);
        this.header.setSize(this.getInnerWidth(), this.contentHeight);
        // Centres the header horizontally in this menu.
        this.header.setPosition((short) ((this.width - this.header.width) / 2), this.getPanelY());
        this.setContentHeight(this.contentHeight);
        menu.refreshAll();
        menu.pageOffset = 0;
        menu.requestRepaint();

    }

    public final void layoutItems() {
        // Items are laid out only when the selected entry has records.
        if (RecordCache.countEntries(this.list.getSelected().id) != 0) {
            super.layoutItems();
        }

    }

    public short getPanelY() {
        int compact;
        // Layout kind 2 selects the compact panel position 69, otherwise 188.
        if (RecordCache.getLayout().kind == 2) {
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

    public final short getMarginLeft() {
        short base;
        if (RecordCache.countEntries(this.list.getSelected().id) == 0) {
            base = 0;
        } else {
            base = super.getMarginLeft();
        }

        // Adds the fixed 7-pixel padding, also to a zero base when there are no entries.
        return (short) (base + 7);
    }

    public final short getPadding() {
        return 7;
    }

    public void open() {
        int compact;
        if (RecordCache.getLayout().kind == 2) {
            compact = 1;
        } else {
            compact = 0;
        }

        // Compact layout lays out boxes and queues action 3 instead of switching screen.
        if (compact != 0) {
            this.layoutBoxes();
            this.pendingAction = 3;
        } else {
            RecordCache.getStageView().switchScreen((byte) 4, -1);
        }

    }

    public final void sendCommand() { }

    public int getFrameIndex() {
        return 19;
    }
}
