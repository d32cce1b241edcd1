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

        ObjectReader reader = this.resource.reader;
        CString title = (CString) reader.nextValue(this.itemSlot);
        CString text = (CString) reader.nextValue(this.otherSlot);
        ConfirmPanel d = (ConfirmPanel) this.action;
        int i = this.index;

        {
            d.target = this;
            {
                Container l = content;
                d.attach(l);
            }
            d.selectedIndex = i;
            if (!title.isEmpty()) {
                d.confirmed = true;
                d.setTitle(title);
            }
        }
        d.rows.setCount(1);
        if (d.rows.count != 1) {
            Cell added = new Cell();
            CLayout ss = d.getLayout(2);
            added.setLayout(ss);
            added.setWrap(true);
            if (added.layer != 1) { added.layer = 1; added.invalidate(); }
            RecordCache.moveLayer(d.rows, added, 0);
        }
        Cell cell = (Cell) d.rows.cells[0];
        CString upperText = new CString(text);
        upperText.toUpperCase();
        cell.setSize((short) 196, (short) 0);
        cell.setText(upperText, true);
        int textHeight = ((LookupTable) cell.layout.fontMetrics).metrics[1] * cell.lineCount;
        cell.setSize(cell.width, (short) textHeight);

        leftSlider.setAction(this.frame, this.index);
        rightSlider.setAction(this.selection, 0);
        this.action.show();
    }

    @Override
    public final BattleScreen2 createAction() {
        return new ConfirmPanel();
    }
}
