/**
 * Base for screens that show a header message and a vertical list of toggle-button entries inside
 * a framed group, with a two-button footer bar. Subclasses add entries through buildItem.
 * layoutAll sizes the list to its measured content within the screen, positions the footer and
 * recentres the frame through setContentHeight. In phase 2 a key that equals an entry's command
 * picks that entry and moves to phase 3, where onTick disables input; reset then hands focusIndex
 * to the pending dialog.
 */
public abstract class FormScreen extends BattleScreen2
{
    public ItemList items;
    private Container headerBar;
    private Container footerBar;
    public int focusIndex;
    public int choiceIndex;
    public Widget pendingDialog;

    public FormScreen(int id)
    {
        super(id);
        items = new ItemList();
        headerBar = new Container();
        focusIndex = 0;

        items.wrap = true;
        headerBar.clipping = true;
    }

    public boolean checkPermission(int key)
    {
        boolean handled = false;

        // Every phase except 4 swallows the key, whether or not an entry matched; only phase 4
        // reaches the base class.
        if (phase != 4)
        {
            boolean matched = false;
            if (phase == 2)
            {
                int i;
                for (i = 0; i < items.count; i++)
                {
                    if (key != ((ToggleButton)items.items[i]).command)
                        continue;
                    matched = true;
                    break;
                }

                // The entry whose style matched the key is the choice, wherever the cursor is.
                if (matched)
                {
                    choiceIndex = i;
                    // focusIndex gets the matched entry's command, which is the value reset later
                    // passes to the pending dialog.
                    focusIndex = items.getItem(i).command;
                    layoutBoxes();
                    phase = 3;
                }
            }
            handled = true;
        }

        if (!handled && !super.checkPermission(key))
            return false;
        else
            return true;
    }

    public void dispose()
    {
        // Teardown runs only while items is set, so a second dispose goes straight to the base
        // class.
        if (items != null)
        {
            clearItems();
            if (footerBar != null)
            {
                Compression.clearItems(footerBar);
                footerBar = null;
            }
            if (headerBar != null)
            {
                headerBar.setParent((Container)null);
                headerBar = null;
            }
            items.setParent((Container)null);
            items = null;
        }
        super.dispose();
    }

    public final void onTick(int time, int delta)
    {
        super.onTick(time, delta);
        // Checking items.enabled makes this run only once after entering phase 3.
        if (phase == 3 && items.enabled)
        {
            items.setEnabled(false);
            panel.setEnabled(false);
        }
    }

    public final boolean dispatchEvent(Drag source, int type, int code)
    {
        return super.dispatchEvent(source, type, code);
    }

    public final void onOpened() {
        items.invalidate();
    }

    public void layoutAll()
    {
        super.layoutAll();

        if (footerBar == null) {
            footerBar = new Container();
            RecordCache.buildTwoPanels(footerBar, true, 6, 6, 0, 0);
        }

        items.setEnabled(false);
        items.setParent(frameGroup);
        items.setPosition((short)15, getTopMargin());

        Drag d = items;
        // The list is 196 wide and as tall as its content plus 15, capped at the screen height
        // less the top margin and 18. For example, height 320, margin 47 and content 100 give 115;
        // with content 300 the cap gives 255.
        short needH = (short)(measureItems() + 15);
        short maxH = (short)(height - getTopMargin() - 12 - 6);
        d.setSize((short)196, needH <= maxH ? needH : maxH);

        headerBar.setSize(items.width, (short)0);
        headerBar.setParent(items);
        items.attachedMenu = headerBar;
        footerBar.setParent(items);
        footerBar.setSize(items.width, (short)15);

        short yPos = (short)(items.height - footerBar.height);
        footerBar.setPosition((short)0, yPos);

        Drag leftButton = footerBar.getChild(0);
        Drag rightButton = footerBar.getChild(1);

        // The left button ends and the right button starts at the list's horizontal middle; their
        // y is kept.
        leftButton.setPosition((short)(items.width / 2 - leftButton.width), leftButton.y);
        rightButton.setPosition((short)(items.width / 2), rightButton.y);

        RecordCache.layoutGroup(items, 0);

        int measured = measureItems();
        // When the entries are taller than the header bar after layout, the list shrinks to the
        // header height plus the footer height (when both the footer and its first button are
        // visible) or plus 15 otherwise. The footer is then moved to the new bottom.
        if (measured > headerBar.height)
        {
            boolean hasButtons = footerBar.getChild(0).visible && footerBar.visible;
            Drag d2 = items;
            short sizeW = items.width;
            short sizeH = (short)(headerBar.height + (hasButtons ? footerBar.height : 15));
            d2.setSize(sizeW, sizeH);
            footerBar.setPosition((short)0, (short)(items.height - footerBar.height));
        }

        resize(items.height);
        resize(items.height);
    }

    public final ToggleButton buildItem(CString text, int style)
    {
        ToggleButton entry = new ToggleButton();
        entry.mode = (byte)getItemType();
        entry.setParent(headerBar);
        entry.setEnabled(true);

        RecordCache.buildTextButton(entry, text, style);

        RecordCache.insertAt(items, entry, items.count);
        return entry;
    }

    public final void setContentHeight(short contentHeight)
    {
        super.setContentHeight(contentHeight);
        Drag d = frameGroup;
        // Centres the frame group, taking 6 off the height first; e.g. width 240 and group width
        // 196 give x 22.
        short x = (short)((width - d.width) / 2);
        short y = (short)((height - d.height - 6) / 2);
        d.setPosition(x, y);
    }

    public final SpriteFrame getBottomSlot() {
        return (SpriteFrame)Assets.assets.nextValue(4);
    }

    public final SpriteFrame getTopSlot() {
        return (SpriteFrame)Assets.assets.nextValue(5);
    }

    public short getTopMargin() {
        return (short)(27 + panel.height);
    }

    public final short getBottomMargin() {
        return 0;
    }

    public int getItemAlign() {
        return 1;
    }

    public int getItemType() {
        return 3;
    }

    public void onMessage(CString text)
    {
        Cell panel = this.panel;
        CString copy = new CString(text);
        copy.toUpperCase();
        // The header text is upper-cased and set with font index 0, then placed at (30, 20) and
        // disabled.
        RecordCache.configureScreenShort(panel, copy, loadFont(0), panel.align, true, (short)166);
        panel.setPosition((short)30, (short)20);
        panel.setEnabled(false);
    }

    public final void clearItems()
    {
        for (int i = 0; i < items.count; i++)
        {
            // Each entry's caption is stopped before the list is cleared and count set to 0.
            RecordCache.stopCaption(items.getItem(i));
        }
        Compression.clearAll(items);
        items.count = 0;
    }

    public final boolean hasItems()
    {
        return items.count > 0;
    }

    public void reset()
    {
        Widget widget = pendingDialog;
        pendingDialog = null;
        // Needs pendingDialog to be set; it is cleared before the base reset and then given
        // focusIndex.
        widget.invalidate();
        super.reset();
        widget.checkPermission(focusIndex);
    }

    public final void loadBackground() {}

    public final void loadFrame() {}

    public void setActive()
    {
        super.setActive();
        items.invalidate();
        items.setEnabled(true);
        panel.setEnabled(true);
    }

    public final int measureItems() {
        short y = 0;
        short maxWidth = (short)(width - 30);
        // Entries are stacked from y 0, each laid out by layoutButton at its own x with a maximum
        // width of the screen width less 30. The returned y is the total height, or 0 for an empty
        // list.
        for (int i = 0; i < items.count; i++) {
            ToggleButton entry = (ToggleButton)items.items[i];
            y = Compression.layoutButton(entry, entry.x, y, maxWidth, getItemAlign(), 0);
        }
        return y;
    }
}
