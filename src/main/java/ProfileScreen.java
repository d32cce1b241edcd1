/**
 * Confirmation screen showing two text records of the loaded resource.
 */
public final class ProfileScreen extends ActorScene {
    private int itemSlot = 2;
    private int otherSlot;
    private int index;
    private int frame;
    private int selection;

    public ProfileScreen(int param1, int param2, int param3) {
        super(param1, 0xD001A);
        this.otherSlot = param2;
        this.index = param3;
        this.frame = 4;
        this.selection = -1;
    }

    @Override
    public final void onEnter() {
        super.onEnter();

        ObjectReader reader = this.resource.asset;
        CString title = (CString) reader.nextValue(this.itemSlot);
        CString text = (CString) reader.nextValue(this.otherSlot);
        ConfirmPanel d = (ConfirmPanel) this.currentAction;
        int i = this.index;

        {
            d.target = this;
            {
                Container l = content;
                d.setParent(l);
            }
            d.selectedIndex = i;
            if (!title.isEmpty()) {
                d.confirmed = true;
                d.onMessage(title);
            }
        }
        d.screen.setCapacity(1);
        if (d.screen.count != 1) {
            Cell added = new Cell();
            TextMeasurer ss = d.loadBitmap(2);
            added.setFont(ss);
            added.setWrap(true);
            if (added.align != 1) { added.align = 1; added.invalidate(); }
            RecordCache.insertAt(d.screen, added, 0);
        }
        Cell cell = (Cell) d.screen.items[0];
        CString upperText = new CString(text);
        upperText.toUpperCase();
        cell.setSize((short) 196, (short) 0);
        cell.setText(upperText, true);
        int textHeight = ((LookupTable) cell.font.fontMetrics).metrics[1] * cell.lineCount;
        cell.setSize(cell.width, (short) textHeight);

        leftSlider.setState(this.frame, this.index);
        rightSlider.setState(this.selection, 0);
        this.currentAction.suspend();
    }

    @Override
    public final BattleScreen2 createAction() {
        return new ConfirmPanel();
    }
}
