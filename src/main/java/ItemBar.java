public final class ItemBar extends Container
{
    public short cursor;
    public MovingUnit[] slots;
    public MovingUnit[] extraSlots;
    public CString buffer;
    public ToolbarPanel display;
    public Label source;
    public Container primary;
    public Container secondary;
    
    public ItemBar(final Container primary, final Container secondary) {
        this.slots = null;
        this.extraSlots = null;
        this.primary = primary;
        this.secondary = secondary;
        this.buffer = new CString("\u0000");
    }
    
    public final void reset() {
        if (RecordCache.getPanel().findActive(6) != null && this.display != null) {
            this.display.reset();
        }
        this.display = null;
        if (this.slots != null && this.extraSlots != null && this.source != null) {
            this.clearSlots();
        }
        if (this.buffer != null) {
            this.buffer = null;
        }
        this.setParent((Container)null);
    }
    
    public final void buildSlots() {
        final GridPanel board = RecordCache.getLayout().mission.map;
        for (int i = 0; i < RecordCache.stringLength(this.source.text.data); ++i) {
            final MovingUnit movingUnit = this.slots[i];
            final CString cString = new CString('\0');
            cString.appendBytes(RecordCache.fromString("?").data);
            movingUnit.setText(cString, true);
            final short cell = movingUnit.cell;
            final Container container = board.cells[cell];
            movingUnit.setBaseOffsets(RecordCache.computeBaseOffsets(movingUnit, cell));
            movingUnit.setOffsets(RecordCache.computeOffsets(movingUnit, cell));
            movingUnit.setParent(container);
        }
        for (int j = 0; j < 9 - RecordCache.stringLength(this.source.text.data); ++j) {
            int freeCell = -1;
            for (int k = 0; k < 9; ++k) {
                if (board.cells[k].getChildCount() == 0) {
                    freeCell = k;
                    break;
                }
            }
            final short emptyCell = (short)freeCell;
            final MovingUnit extraSlot = new MovingUnit(Compression.loadItemAt(0), RecordCache.fromString("X"), emptyCell);
            final CString cString2 = new CString('\0');
            cString2.appendBytes(RecordCache.fromString("?").data);
            extraSlot.setText(cString2, true);
            final Container container2 = board.cells[emptyCell];
            extraSlot.setBaseOffsets(RecordCache.computeBaseOffsets(extraSlot, emptyCell));
            extraSlot.setOffsets(RecordCache.computeOffsets(extraSlot, emptyCell));
            extraSlot.setParent(container2);
            this.extraSlots[j] = extraSlot;
        }
    }
    
    public final boolean hasVisibleSlot() {
        boolean visible = false;
        for (int i = 0; i < RecordCache.stringLength(this.source.text.data); ++i) {
            if (this.slots[i].path.time < this.source.flightTime) {
                visible = true;
            }
        }
        return visible;
    }
    
    public final byte nextByte() {
        final CString text = this.source.text;
        final short cursor = (short)(this.cursor + 1);
        this.cursor = cursor;
        return text.data[cursor];
    }
    
    public final void clearSlots() {
        final int stringLength = RecordCache.stringLength(this.source.text.data);
        if (this.slots != null) {
            for (int i = 0; i < stringLength; ++i) {
                if (this.slots[i] != null) {
                    this.slots[i].release();
                    this.slots[i] = null;
                }
            }
            this.slots = null;
        }
        if (this.extraSlots != null) {
            for (int j = 0; j < 9 - stringLength; ++j) {
                if (this.extraSlots[j] != null) {
                    if (this.extraSlots[j].parent != null) {
                        this.extraSlots[j].setParent((Container)null);
                    }
                    this.extraSlots[j].release();
                    this.extraSlots[j] = null;
                }
            }
            this.extraSlots = null;
        }
    }
}
