/**
 * Manages nine board slots. Each slot has a frame sprite at child slot + 1, a marker at child slot
 * + 10 and a container in cells whose first child is the slot's unit. The frame shown in each slot
 * encodes its state: idle, pending, warn or alarm. isOccupied means any frame other than idle.
 * activateSlot works only on idle slots and deactivateSlot only on non-idle ones, and both
 * recolour the frame, plus the font when the unit is a MovingUnit, through applyFrame.
 */
public final class GridPanel extends Container
{
    /**
     * Set by deactivateSlot for a non-zero state and cleared by clearAll.
     */
    public boolean[] enabled;
    public Container[] cells;
    public SpriteFrame idleFrame;
    public SpriteFrame pendingFrame;
    public SpriteFrame warnFrame;
    public SpriteFrame alarmFrame;
    
    public GridPanel() {
        this.enabled = null;
        this.cells = null;
        this.cells = new Container[9];
        this.enabled = new boolean[9];
    }
    
    public final void activateSlot(final short slot, final short state) {
        if (!this.isOccupied(slot)) {
            final FrameSprite frameSprite = (FrameSprite)this.getChild(slot + 1);
            if (this.cells[slot].getChildCount() > 0) {
                final Drag drag = this.cells[slot].getChild(0);
                // When an idle slot takes a non-zero state, its marker is hidden and the unit
                // moves 5 down.
                if (state != 0 && frameSprite.frame == this.idleFrame) {
                    this.getChild(slot + 10).setVisible(false);
                    drag.setPosition(drag.x, (short)(drag.y + 5));
                }
                if (drag instanceof MovingUnit) {
                    this.applyFrame(frameSprite, state, (Cell)drag);
                }
                else {
                    this.applyFrame(frameSprite, state, null);
                }
            }
        }
    }
    
    public final void deactivateSlot(final short slot, final short state) {
        if (this.isOccupied(slot)) {
            final FrameSprite frameSprite = (FrameSprite)this.getChild(slot + 1);
            if (this.cells[slot].getChildCount() > 0) {
                if (state != 0) {
                    this.enabled[slot] = true;
                }
                final Drag drag = this.cells[slot].getChild(0);
                // Returning to state 0 shows the marker again and recomputes the unit's offsets.
                if (state == 0 && frameSprite.frame != this.idleFrame) {
                    this.getChild(slot + 10).setVisible(true);
                    drag.setOffsets(RecordCache.computeOffsets(drag, slot));
                }
                if (drag instanceof MovingUnit) {
                    this.applyFrame(frameSprite, state, (Cell)drag);
                }
                else {
                    this.applyFrame(frameSprite, state, null);
                }
            }
        }
    }
    
    public final void refreshFrames() {
        for (short n = 0; n < 9; ++n) {
            final FrameSprite frameSprite;
            // Only pending slots go back to idle, with their unit's offsets recomputed. Warn and
            // alarm frames are left as they are.
            if ((frameSprite = (FrameSprite)this.getChild(n + 1)).frame == this.pendingFrame) {
                if (this.cells[n].getChildCount() > 0) {
                    final Drag drag = this.cells[n].getChild(0);
                    drag.setOffsets(RecordCache.computeOffsets(drag, n));
                }
                frameSprite.frame = this.idleFrame;
                frameSprite.setFrame(frameSprite.frameIndex);
            }
        }
    }
    
    public final boolean isOccupied(final short slot) {
        final FrameSprite frameSprite;
        return (frameSprite = (FrameSprite)this.getChild(slot + 1)).frame != this.idleFrame;
    }
    
    private void applyFrame(final FrameSprite frameSprite, final short state, final Cell cell) {
        // States 3, 2 and 0 select the alarm, warn and idle frames, with fonts 2, 1 and 0. Any
        // other state shows the pending frame and keeps the font.
        if (state == 3) {
            if (cell != null) {
                cell.setFont(Compression.loadItemAt(2));
            }
            frameSprite.frame = this.alarmFrame;
            frameSprite.setFrame(frameSprite.frameIndex);
        }
        else if (state == 2) {
            if (cell != null) {
                cell.setFont(Compression.loadItemAt(1));
            }
            frameSprite.frame = this.warnFrame;
            frameSprite.setFrame(frameSprite.frameIndex);
        }
        else if (state == 0) {
            if (cell != null) {
                cell.setFont(Compression.loadItemAt(0));
            }
            frameSprite.frame = this.idleFrame;
            frameSprite.setFrame(frameSprite.frameIndex);
        }
        else {
            frameSprite.frame = this.pendingFrame;
            frameSprite.setFrame(frameSprite.frameIndex);
        }
    }
    
    public final void clearAll() {
        for (int i = 0; i < 9; ++i) {
            this.enabled[i] = false;
            this.getChild(10 + i).setVisible(true);
            // Every marker is shown and every flag cleared. Only slots holding a unit are emptied
            // and set back to idle, so an empty slot keeps its frame.
            if (this.cells[i].getChildCount() > 0) {
                this.cells[i].getChild(0).setParent((Container)null);
                final FrameSprite frameSprite;
                (frameSprite = (FrameSprite)this.getChild(i + 1)).frame = this.idleFrame;
                frameSprite.setFrame(frameSprite.frameIndex);
            }
        }
    }
}
