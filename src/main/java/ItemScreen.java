/**
 * Scene with a row list. list is the first ItemList of the scene's layout, savedIndex the row
 * selected again on return, and title the animation track of the title.
 */
public class ItemScreen extends CommonBase {
    public ItemList list;
    public int savedIndex;
    public List title;

    public ItemScreen() {
        super(22, 688149);
    }

    public void link() {
        super.link();
        this.title = (List)this.resource.asset.nextValue(2);
        Container content = this.getChildWidget();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChild(i) instanceof ItemList) {
                this.list = (ItemList)content.getChild(i);
                break;
            }
        }
    }

    /**
     * Adds one row per primaryList entry after the layout's rows, shaped like the last of them
     * (child 0 a FrameSprite of its frames, then the title cell); a row posts 54, the entry's detail.
     */
    public void onEnter() {
        super.onEnter();
        SortedItemList l = ((GameScreen2) Compression.app.canvasState).primaryList;
        // The layout must hold at least one row; its last row is the template for the added ones.
        ToggleButton last = this.list.getItem(this.list.count - 1);
        Cell caption = (Cell) last.getChild(1);
        for (int i = 0; i < l.items.size(); i++) {
            ToggleButton row = new ToggleButton();
            row.setSize(last.width, last.height);
            FrameSprite f = new FrameSprite();
            f.frame = ((FrameSprite) last.getChild(0)).frame;
            f.setFrame(0);
            f.setParent(row);
            Cell c = new Cell();
            c.setFont(caption.font);
            c.align = caption.align;
            c.setBounds(caption.x, caption.y, caption.width, caption.height);
            c.setText(((TextSpan) l.items.elementAt(i)).firstText, true);
            c.setParent(row);
            row.enabled = true;
            row.mode = 6;
            row.command = 54;
            RecordCache.insertAt(this.list, row, this.list.count);
        }
    }

    /** 54 (an entry row) first selects the cursor row's entry, as ItemView does for key 17. */
    public boolean checkPermission(int code) {
        SortedItemList l = ((GameScreen2) Compression.app.canvasState).primaryList;
        // Entry rows follow the layout rows, so the entry index is the cursor minus the layout row
        // count. For example, 3 layout rows and 5 entries give count 8, and cursor 4 is entry 1.
        // Layout rows give a negative index.
        int i = this.list.cursor - this.list.count + l.items.size();
        if (code == 54 && i >= 0) {
            l.selectedId = ((TextSpan) l.items.elementAt(i)).primaryIndex;
        }
        return super.checkPermission(code);
    }

    public void onLeave() {
        if (this.list != null) {
            // Saved only when link() found a list.
            this.savedIndex = this.list.cursor;
        }

        super.onLeave();
    }
}
