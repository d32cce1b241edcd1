/**
 * Confirmation screen showing two text records of the loaded resource.
 */
public final class ProfileScreen extends ActorScene {
    /**
     * Record slot for the title; it is fixed at 2, while textSlot comes from the caller.
     */
    private int titleSlot = 2;
    private int textSlot;
    private int confirmKey;
    private int frame;
    private int selection;

    public ProfileScreen(int id, int textSlot, int confirmKey) {
        super(id, 0xD001A);
        this.textSlot = textSlot;
        this.confirmKey = confirmKey;
        // frame and selection are fixed here and are applied to the sliders at the end of onEnter.
        this.frame = 4;
        this.selection = -1;
    }

    @Override
    public final void onEnter() {
        super.onEnter();

        ObjectReader reader = this.resource.asset;
        CString title = (CString) reader.nextValue(this.titleSlot);
        CString text = (CString) reader.nextValue(this.textSlot);
        ConfirmPanel confirm = (ConfirmPanel) this.currentAction;
        int key = this.confirmKey;

        {
            confirm.target = this;
            confirm.setParent(content);
            confirm.confirmKey = key;
            // An empty title leaves hasTitle false and shows no message.
            if (!title.isEmpty()) {
                confirm.hasTitle = true;
                confirm.onMessage(title);
            }
        }
        confirm.list.setCapacity(1);
        // A text cell is created only if the list does not already hold one, so entering again
        // reuses the existing cell.
        if (confirm.list.count != 1) {
            Cell added = new Cell();
            added.setFont(confirm.loadFont(2));
            added.setWrap(true);
            if (added.align != 1) { added.align = 1; added.invalidate(); }
            RecordCache.insertAt(confirm.list, added, 0);
        }
        Cell cell = (Cell) confirm.list.items[0];
        CString upperText = new CString(text);
        upperText.toUpperCase();
        // Width 196 with zero height lets setText wrap the text. The height is then set to the
        // line count times the row height, so 3 lines of 14 give 42.
        cell.setSize((short) 196, (short) 0);
        cell.setText(upperText, true);
        int textHeight = ((LookupTable) cell.font.fontMetrics).metrics[1] * cell.lineCount;
        cell.setSize(cell.width, (short) textHeight);

        leftSlider.setState(this.frame, this.confirmKey);
        rightSlider.setState(this.selection, 0);
        this.currentAction.suspend();
    }

    @Override
    public final BattleScreen2 createAction() {
        return new ConfirmPanel();
    }
}
