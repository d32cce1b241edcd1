/**
 * A list screen that shows the enabled entries of the game's primary list as labels on a
 * BoardScreen action, each tagged with a size in k. link also prepares a hidden, wrapped text cell
 * on the MenuScreen8 action from the resource's next asset value. populate feeds addItem, which
 * uses getLevel to mark the session's current command with level 0, and getSelected maps the board
 * cursor back to the chosen entry.
 */
public final class ListScreen extends ItemView {
    public ListScreen() { super(57, 1081377); }
    public final void link() {
        super.link();
        CString tail = (CString)resource.asset.nextValue(2);
        MenuScreen8 menu = (MenuScreen8)currentAction;
        menu.textCell = new Cell();
        TextMeasurer font = menu.loadFont(2);
        menu.textCell.setFont(font);
        menu.textCell.setWrap(true);

        menu.textCell.setStyle(menu.panel.style);
        // Invalidation happens only when the alignment really changes.
        if (menu.textCell.align != 1) {
            menu.textCell.align = 1;
            menu.textCell.invalidate();
        }

        menu.textCell.setPosition((short)15, (short)15);
        menu.textCell.setSize((short)196, (short)0);
        menu.textCell.setVisible(false);
        menu.textCell.setText(tail, true);
    }
    public final void onEnter() {
        super.onEnter();
        leftSlider.setState(4, 17);
        rightSlider.setState(0, 57);
    }

    public final int getLevel(TextSpan entry) {
        // Every entry except the current command gets level -1.
        int resultLevel = 0xFFFFFFFF;
        if (((GameScreen2)Compression.app.canvasState).session.isCurrentCommand(entry.primaryIndex)) {
            resultLevel = 0;
        }
        return resultLevel;
    }

    public final BattleScreen2 createAction() {
        return new MenuScreen8();
    }

    public final int getColumns() {
        return 0;
    }

    public final TextSpan getSelected() {
        int itemsCount;
        int index = -1;
        BoardScreen board = (BoardScreen)currentAction;
        // The cursor counts enabled items only, so index advances on enabled spans; with enabled
        // flags [false, true, true] and cursor 1, the third span is returned.
        int targetIndex = board.items.cursor;
        itemsCount = items.items.size();
        for (int i = 0; i < itemsCount; i++) {
            TextSpan span;
            if ((span = (TextSpan)items.items.elementAt(i)).enabled)
                index++;
            if (targetIndex == index)
                return span;
        }
        return null;
    }

    public final SortedItemList getItems() {
        return ((GameScreen2)Compression.app.canvasState).primaryList;
    }

    public final void populate() {
        SortedItemList list = ((GameScreen2)Compression.app.canvasState).primaryList;
        BoardScreen board = (BoardScreen)currentAction;
        int enabledCount = list.countEnabled();
        // The board is sized by the enabled count, which matches the number of addItem calls in
        // the loop below.
        board.setup(this, content, enabledCount, 0);
        int n = list.items.size();
        for (int i = 0; i < n; i++) {
            TextSpan entry;
            if ((entry = (TextSpan)list.items.elementAt(i)).enabled) {
                addItem(entry);
            }
        }
        currentAction.suspend();
    }

    public final void addItem(TextSpan entry) {
        CString text = new CString(entry.firstText);
        text.appendBytes(RecordCache.toBytes(" ("));
        // Size in k rounds up by one step: duration 5000 gives 5000 >> 10 = 4, plus 1, so the
        // label reads "name (5k)".
        text.appendBytes(new CString((entry.duration >> (10)) + 1).data);
        text.appendBytes(RecordCache.toBytes("k)"));
        BoardScreen board = (BoardScreen)currentAction;
        int entryLevel = getLevel(entry);
        board.addLabel(text, entryLevel);
        addedCount++;
    }

    public final int getMenuId() {
        return 0x36;
    }
}
