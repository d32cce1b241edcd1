import java.util.Vector;

/**
 * An actor that builds a figure from up to 21 frame slots described by map fields 4005 to 4045
 * (frame id and palette id pairs) for its lifetime id. activate loads every present slot through
 * the quest tile cache, waits until all loaders are ready, sizes itself from slot 0 and creates 13
 * FrameSprite children. suspend fills the fixed children, and updateSlots fills the two children
 * chosen by selection. dispose and reset detach the children, end the loaders and purge the quest
 * cache.
 */
public final class SlotMenu2 extends TimedActor
{

    private CString name;
    private int selection;
    private short slotCount;
    private ResourceLoader2[] slots;
    public boolean flipped;

    public SlotMenu2(int id)
    {
        super(id);
        slots = null;
        selection = -1;
        schedule(lifetime, 0, 0);
    }

    public final void activate()
    {
        super.activate();

        // Field 4004 supplies the name, which isReady also requires; the value read from field
        // 4003 is not kept.
        name = ((GameScreen2)Compression.app.canvasState).session.map.getObject((short)lifetime, (short)4004);

        ((GameScreen2)Compression.app.canvasState).session.map.getShort((short)lifetime, (short)4003);

        slotCount = 21;
        short count = slotCount;

        Vector queue = new Vector(0, 32);
        queue.ensureCapacity(count);

        TileCache quests = ((GameScreen2)Compression.app.canvasState).quests;

        slots = new ResourceLoader2[slotCount];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = null;
        }

        // Fields run in pairs, frame id then palette id, so field 4005 fills slot 0 and 4045 fills
        // slot 20; a frame id of -1 leaves the slot null.
        for (short field = 4005; field <= 4045; field += 2) {
            short frameId = ((GameScreen2)Compression.app.canvasState).session.map.getShort((short)lifetime, field);
            if (frameId != -1) {
                short paletteId = ((GameScreen2)Compression.app.canvasState).session.map.getShort((short)lifetime, (short)(field + 1));
                short slot = (short)((short)(field - 4005) / 2);

                // With a palette, the palette resource is queued as its own handler alongside the
                // slot loader.
                if (paletteId != -1) {
                    CachedResource cached = new CachedResource(paletteId, quests);
                    slots[slot] = new ResourceLoader2(frameId, cached, quests);
                    queue.addElement(cached);
                } else {
                    slots[slot] = new ResourceLoader2(frameId, quests);
                }
                queue.addElement(slots[slot]);
            }
        }

        // Sort queue by ascending id (bubble sort)
        boolean swapped = true;
        // Moves each out-of-order handler one place left until a full pass makes no swap, so
        // handlers begin in ascending id order.
        while (swapped) {
            swapped = false;
            for (int i = 1; i < queue.size(); i++) {
                Handler h = (Handler)queue.elementAt(i - 1);
                Handler h2 = (Handler)queue.elementAt(i);
                if (h.id > h2.id) {
                    queue.removeElementAt(i);
                    queue.insertElementAt(h2, i - 1);
                    swapped = true;
                }
            }
        }

        // Keep starting the queued handlers until every one reports ready
        while (!queue.isEmpty()) {
            // Handlers still not ready after begin stay queued and are tried again on the next
            // pass, so this blocks until all are ready.
            int i = 0;
            while (i < queue.size()) {
                Handler h = (Handler)queue.elementAt(i);
                if (h != null) {
                    if (!h.isReady()) {
                        h.begin();
                    }
                    if (h.isReady()) {
                        queue.removeElementAt(i);
                        continue;
                    }
                    i++;
                }
            }
        }

        queue.removeAllElements();

        // Ends and drops every handler left in the quest cache and empties its entries and counts.
        while (!quests.entries.isEmpty()) {
            Handler h = (Handler)quests.entries.elementAt(0);
            if (h != null) {
                h.end();
                h.owner = null;
            }
            quests.entries.removeElementAt(0);
            quests.counts.removeAt(0);
        }
        quests.entries.removeAllElements();
        quests.counts.size = 0;
        System.gc();

        RecordCache.releaseAll();
        if (slots[0] != null) {
            SpriteFrame frame = slots[0].data;
            // The figure size is taken from the right and bottom edges of slot 0's frame at frame
            // 0.
            setSize(frame.getRight(0), frame.getBottom(0));
        }

        if (getChildCount() == 0) {
            // 13 children cover the 21 slots as slotIndex groups them: rows 0 to 2 map to children
            // 0 to 2, rows 3 to 7 share child 3, row 8 maps to child 4, rows 9 to 13 share child
            // 5, and rows 14 to 20 map to children 6 to 12.
            for (short i = 0; i < 13; i++) {
                new FrameSprite().setParent(this);
            }
        }
    }

    public final void dispose()
    {
        clearSlots();
        releaseSlots();
        ((GameScreen2)Compression.app.canvasState).quests.purge();
        if (name != null)
            name = null;
        super.dispose();
    }

    public final boolean isReady()
    {
        // Ready once activate has built the slots and read a name.
        return slots != null && name != null;
    }

    public final void suspend() {
        super.suspend();

        // Children 3 and 5 hold the selectable rows and are skipped here. For the rest, skipped
        // adds back the shared rows; e.g. child 4 shows row 8 and child 6 shows row 14.
        for (short slot = slotIndex((short)4005); slot <= slotIndex((short)4045); slot++) {
            if (slot >= slotIndex((short)4011) && slot <= slotIndex((short)4019) ||
                    slot >= slotIndex((short)4023) && slot <= slotIndex((short)4031)) {
                continue;
            }
            FrameSprite fs = (FrameSprite)getChild(slot);
            int skipped = (slot > slotIndex((short)4023)) ? 8 : (slot > slotIndex((short)4011)) ? 4 : 0;

            short idx = (short)(slot + skipped);

            // A child is filled only when the map still has a frame id for its row.
            if (((GameScreen2)Compression.app.canvasState).session.map.getShort((short)lifetime, (short)(4005 + ((slot + skipped) << 1))) != -1) {
                fs.frame = slots[idx].data;
                fs.setFrame(fs.frameIndex);
                fs.setFrame(0);
                boolean flip = flipped;

                if (fs.flipX != flip) {
                    fs.flipX = flip;
                    fs.invalidate();
                }
            }
        }
        updateSlots();
    }

    public final void reset()
    {
        clearSlots();
        releaseSlots();
        ((GameScreen2)Compression.app.canvasState).quests.purge();
        super.reset();
    }

    public final void finish()
    {
        super.finish();
    }

    public final void setSelection(int value)
    {
        // Only a changed value does anything, and the sprites update only once the slots are
        // loaded.
        if (selection != value)
        {
            selection = value;
            if (isReady())
                updateSlots();
        }
    }

    public final int getTypeId()
    {
        return 32;
    }

    public final void onReset()
    {
        setVisible(false);
        super.finish();
    }

    private static short slotIndex(short id) {
        // Turns a field id into a child index; e.g. 4011 gives row 3 and child 3, 4021 gives row 8
        // and child 4, and 4033 gives row 14 and child 6.
        short s = (short)((id - 4005) / 2);
        short row = s;
        short col = row;

        if (row >= 3 && row <= 7)
            col = 3;
        else if (row > 7 && row < 9)
            col -= 4;
        else if (row >= 9 && row <= 13)
            col = 5;
        else if (row > 13)
            col -= 8;

        return col;
    }

    private void clearSlots()
    {
        if (getChildCount() > 0)
        {
            for (int i = getChildCount() - 1; i >= 0; i--)
            {
                FrameSprite fs = (FrameSprite)getChild(i);
                fs.frame = null;
                fs.setFrame(fs.frameIndex);
                fs.setParent((Container)null);
            }
        }
    }

    private void updateSlots()
    {
        // Nothing happens when row 3 is empty. Otherwise selection n puts row 3+n on child 3 and
        // row 9+n on child 5; e.g. 2 gives rows 5 and 11.
        boolean isNull = slots[3] == null;
        if (!isNull)
        {
            FrameSprite fs = (FrameSprite)getChild(slotIndex((short)4011));
            fs.frame = slots[3 + (short)selection].data;
            fs.setFrame(fs.frameIndex);
            fs.setFrame(0);
            boolean flip = flipped;

            if (fs.flipX != flip) {
                fs.flipX = flip;
                fs.invalidate();
            }

            fs = (FrameSprite)getChild(slotIndex((short)4023));
            fs.frame = slots[9 + (short)selection].data;
            fs.setFrame(fs.frameIndex);
            fs.setFrame(0);

            flip = flipped;
            if (fs.flipX != flip) {
                fs.flipX = flip;
                fs.invalidate();
            }
        }
    }

    private void releaseSlots()
    {
        if (slots != null)
        {
            // Ends each loader and clears its owner before dropping the array, which makes isReady
            // false.
            for (int i = 0; i < slotCount; i++)
            {
                if (slots[i] != null)
                {
                    Handler h = slots[i];
                    if (h != null)
                    {
                        h.end();
                        h.owner = null;
                    }
                    slots[i] = null;
                }
            }
            slots = null;
        }
    }
}
