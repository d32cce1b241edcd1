// =============================================================
// PagedListView -- paged horizontal carousel of SlotMenu2 items,
// with Prev/Next buttons that scroll the pageBox strip. Scrolling
// moves a parent Container (pageBox) inside a clipping titleBox.
// =============================================================
public final class PagedListView extends MenuScreen
{
    /**
     * Clipping viewport for the strip. pageBox is its child and is shifted left inside it to show
     * one item at a time.
     */
    private Container titleBox;
    public Container pageBox;
    public int itemCount;
    public int pageCount;
    /**
     * itemBoxes holds pageCount entries and items holds itemCount entries. layoutAll places
     * itemBoxes[n] one item width apart and reads the item size from items[0].
     */
    public Container[] itemBoxes;
    public SlotMenu2[] items;
    /**
     * Always kept between 0 and pageCount - 1 by onKeyDown. scrollToPage and updateNavButtons both
     * read it.
     */
    private int currentPage;
    private ToggleButton prevButton;
    private ToggleButton nextButton;
    private FrameSprite navigator;

    public PagedListView(int id)
    {
        super(id);
        itemBoxes = null;
        items = null;
        titleBox = new Container();
        pageBox = new Container();
        schedule(id, 0, 0);
    }

    /**
     * A null item counts as ready, so only non-null items that are not ready block. With itemCount
     * 0 the loop never runs, ok stays false, and the view reports not ready.
     */
    public final boolean isReady()
    {
        boolean ok = false;
        for (int n = 0; n < itemCount; )
        {
            ok = ((items[n++] == null || (items[n - 1] != null && items[n - 1].isReady())) == true);
            if (!ok)
            {
                break;
            }
        }
        return ok && super.isReady();
    }

    public final void dispose()
    {
        titleBox.setParent((Container) null);
        pageBox.setParent((Container) null);
        if (items != null)
        {
            for (int n = 0; n < itemCount; )
            {
                if (items[n] != null)
                {
                    items[n].finish();
                    items[n] = null;
                }
                n++;
            }
            items = null;
        }
        if (itemBoxes != null)
        {
            for (int i = 0; i < pageCount; )
            {
                if (itemBoxes[i] != null)
                {
                    itemBoxes[i].setParent((Container) null);
                    itemBoxes[i] = null;
                }
                i++;
            }
        }
        itemBoxes = null;
        if (prevButton != null)
        {
            // Children are detached from the last index down, so removing one does not shift the
            // indices still to visit.
            for (int i = prevButton.getChildCount() - 1; i >= 0; )
            {
                prevButton.getChild(i--).setParent((Container) null);
            }
            prevButton.setParent((Container) null);
            prevButton = null;
        }
        if (nextButton != null)
        {
            for (int i = nextButton.getChildCount() - 1; i >= 0; )
            {
                nextButton.getChild(i--).setParent((Container) null);
            }
            nextButton.setParent((Container) null);
            nextButton = null;
        }
        if (navigator != null)
        {
            navigator.setParent((Container) null);
            navigator = null;
        }
        super.dispose();
    }

    /**
     * Keys act only in phase 2. Key 3 steps back, clamped at 0, and key 4 steps forward, clamped
     * at pageCount - 1. With pageCount 3 on page 2, key 4 gives 3, which is cut to 2. ok is true
     * even when the clamp leaves the page unchanged, so the strip is re-scrolled anyway.
     */
    public final boolean onKeyDown(int key)
    {
        boolean ok = false;
        if (phase == 2)
        {
            if (key == 3)
            {
                int previous = currentPage - 1;
                int page = 0;
                if (previous > 0)
                {
                    page = previous;
                }
                currentPage = page;
                ok = true;
            }
            else if (key == 4)
            {
                int last = pageCount - 1;
                int page = currentPage + 1;
                if (last < page)
                {
                    page = last;
                }
                currentPage = page;
                ok = true;
            }
            if (ok)
            {
                scrollToPage();
                updateNavButtons();
            }
        }
        // Outside phase 2 every key only marks the view dirty, and checkPermission then ignores
        // the next -1.
        if (phase != 2)
        {
            dirty = true;
        }
        return ok;
    }

    /**
     * Commands 63 and 64 are the ones layoutAll gives the Prev and Next buttons, and they map to
     * keys 3 and 4. Key -1 lays out the boxes and moves to phase 3 only when dirty is clear. dirty
     * is cleared either way, so after a dirty mark a second -1 is needed.
     */
    public final boolean checkPermission(int key)
    {
        boolean used = false;
        if (phase == 2)
        {
            if (key == 63)
            {
                onKeyDown(3);
                used = true;
            }
            else if (key == 64)
            {
                onKeyDown(4);
                used = true;
            }
            else if (key == -1)
            {
                if (!dirty)
                {
                    layoutBoxes();
                    phase = 3;
                    used = true;
                }
                dirty = false;
            }
        }
        return used;
    }

    public final int getTypeId()
    {
        return 8;
    }

    public final void layoutAll()
    {
        super.layoutAll();
        // Both frames use index 25 in dialog style 2 and 24 otherwise. Only the second argument
        // differs.
        int frameIndex = (dialogStyle == 2) ? 25 : 24;
        drawFrame(frameIndex, 28);
        frameIndex = (dialogStyle == 2) ? 25 : 24;
        drawFrame(frameIndex, 30);
        prevButton = new ToggleButton();
        nextButton = new ToggleButton();
        prevButton.setEnabled(true);
        ToggleButton button = prevButton;
        button.mode = 9;
        button.command = 63;
        nextButton.setEnabled(true);
        button = nextButton;
        button.mode = 9;
        button.command = 64;
        FrameSprite prevSprite = new FrameSprite();
        FrameSprite nextSprite = new FrameSprite();
        ObjectReader table = Assets.assets;
        prevSprite.frame = (SpriteFrame) table.nextValue(27);
        // Each sprite is finally set to frame 0, whatever frameIndex held.
        prevSprite.setFrame(prevSprite.frameIndex);
        prevSprite.setFrame(0);
        nextSprite.frame = (SpriteFrame) table.nextValue(29);
        nextSprite.setFrame(nextSprite.frameIndex);
        nextSprite.setFrame(0);
        prevSprite.setParent(prevButton);
        nextSprite.setParent(nextButton);
        // Each button takes its sprite's size, so later positions use the sprite dimensions.
        prevButton.setSize(prevSprite.width, prevSprite.height);
        nextButton.setSize(nextSprite.width, nextSprite.height);
        table = Assets.assets;
        int navIndex = 6;
        if (dialogStyle == 2)
        {
            navIndex = 26;
        }
        // The navigator sprite comes from asset 26 in dialog style 2, otherwise from 6.
        navigator = (FrameSprite) table.nextValue(navIndex);
        navigator.setParent(frameGroup);
        titleBox.clipping = true;
        titleBox.setParent(frameGroup);
        pageBox.setParent(titleBox);
        // Requires items[0] to be non-null. Every slot is sized from the first item.
        short itemWidth = items[0].width;
        short itemHeight = items[0].height;
        // The viewport spans the panel width minus both buttons and is one item high.
        short boxW = (short) (panel.width - prevButton.width - nextButton.width);
        short boxH = itemHeight;
        titleBox.setSize(boxW, boxH);
        titleBox.setPosition(prevButton.width, (short) (getTopMargin() + 7));
        // xOff centres one item in the viewport. With boxW 200 and itemWidth 80, xOff is 60 and
        // box n starts at 60 + 80n. The strip width is xOff plus all item widths.
        short xOff = (short) ((boxW - itemWidth) / 2);
        int gridW = xOff + itemCount * itemWidth;
        short pageW = (short) (gridW - 0);
        // The navigator sits over the centred slot, which is where scrollToPage brings the current
        // page's box.
        navigator.setPosition((short) (titleBox.x + xOff), titleBox.y);
        pageBox.setSize(pageW, itemHeight);
        for (int n = 0; n < pageCount; )
        {
            itemBoxes[n].setPosition(xOff, (short) 0);
            itemBoxes[n].setSize(itemWidth, itemHeight);
            xOff = (short) (xOff + itemWidth);
            n++;
        }
        resize(navigator.height);
        // The strip, buttons and navigator stay hidden until setActive shows them. setNavEnabled
        // needs the buttons and navigator created above.
        setNavEnabled(false);
        scrollToPage();
        prevButton.setParent(frameGroup);
        nextButton.setParent(frameGroup);
        // Next is placed flush with the frame group's right edge.
        short nextX = (short) ((frameGroup.width - nextButton.width));
        // Both buttons are centred vertically by the prev button's height.
        short buttonY = (short) ((frameGroup.height - prevButton.height) / 2);
        prevButton.setPosition((short) 0, buttonY);
        nextButton.setPosition(nextX, buttonY);
        updateNavButtons();
        // Animator 23 keeps playing until sendCommand stops it.
        RecordCache.getAnimators()[23].play(0);
    }

    /**
     * An upper-cased copy of the message is set into the panel, with 196 as the last argument and
     * placed at (15, 20).
     */
    public final void onMessage(CString msg)
    {
        Cell title = this.panel;
        TextMeasurer font = loadFont(0);
        CString upper = new CString(msg);
        upper.toUpperCase();
        RecordCache.configureScreenShort(title, upper, font, title.style, true, (short) 196);
        title.setPosition((short) 15, (short) 20);
    }

    /**
     * Items get onReset instead of finish, and their slots are nulled. itemCount itself is left
     * unchanged.
     */
    public final void reset()
    {
        currentPage = 0;
        pageCount = 0;
        for (int n = 0; n < itemCount; )
        {
            if (items[n] != null)
            {
                items[n].onReset();
                items[n] = null;
            }
            n++;
        }
        super.reset();
    }

    public final void setActive()
    {
        super.setActive();
        setNavEnabled(true);
        updateNavButtons();
    }

    /**
     * Height minus baseHeight minus 12, capped at 167. Height 200 with baseHeight 30 gives 158,
     * while height 220 with baseHeight 20 gives 188, which is cut to 167.
     */
    public final short getPanelY()
    {
        int maxY = 167;
        int panelY = height - 6;
        panelY -= baseHeight;
        panelY -= 6;
        if (maxY < panelY)
        {
            panelY = maxY;
        }
        return (short) panelY;
    }

    public final short getBottomMargin()
    {
        return 23;
    }

    /**
     * Shifts the strip left by one item width per page. With width 80 on page 2 the strip moves to
     * -160, so box 2 at xOff + 160 lands at xOff under the navigator.
     */
    private void scrollToPage()
    {
        short offsetX = 0;
        offsetX = (short) (offsetX - (short) (items[0].width * currentPage));
        pageBox.setPosition(offsetX, (short) 0);
    }

    /**
     * The navigation is hidden before the parent lays out the boxes.
     */
    public final void layoutBoxes()
    {
        setNavEnabled(false);
        super.layoutBoxes();
    }

    /**
     * Reports the chosen page to the stage view as command 3 and stops the animator that layoutAll
     * started.
     */
    public final void sendCommand()
    {
        RecordCache.getStageView().handleCommand((byte) 3, currentPage);
        RecordCache.getAnimators()[23].stop();
    }

    public final int getFrameIndex()
    {
        return (dialogStyle == 2) ? 21 : 20;
    }

    public final int getBackIndex()
    {
        return (dialogStyle == 2) ? 17 : 16;
    }

    private void setNavEnabled(boolean on)
    {
        pageBox.setVisible(on);
        prevButton.setVisible(on);
        nextButton.setVisible(on);
        navigator.setVisible(on);
    }

    /**
     * Prev is off on page 0 and Next is off on the last page. With pageCount 1 both are disabled.
     */
    private void updateNavButtons()
    {
        boolean hasPrev = true;
        boolean hasNext = true;
        if (currentPage == 0)
        {
            hasPrev = false;
        }
        if (currentPage == pageCount - 1)
        {
            hasNext = false;
        }
        prevButton.setEnabled(hasPrev);
        nextButton.setEnabled(hasNext);
    }
}
