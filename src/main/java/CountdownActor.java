/**
 * A BattleScreen2 with an extra effect cell that is visible only while active. In phase 2 it
 * subtracts each tick's delta from remaining, and once that falls below zero it lays out its
 * boxes, which hides the effect, and moves to phase 3.
 */
public final class CountdownActor extends BattleScreen2
{
    public Cell effect;
    public int remaining;
    
    public CountdownActor(final int resId) {
        super(resId);
        this.schedule(resId, 0, 0);
    }
    
    public final void reset() {
        if (this.effect != null) {
            this.effect.setParent((Container)null);
            this.effect = null;
        }
        super.reset();
    }
    
    public final int getTypeId() {
        return 16;
    }
    
    public final void onTick(final int position, final int delta) {
        super.onTick(position, delta);
        // For example, remaining = 100 with deltas of 40 goes 100, 60, 20, -20, and the switch
        // happens on the third tick.
        if (this.phase == 2) {
            this.remaining -= delta;
            if (this.remaining < 0) {
                this.layoutBoxes();
                this.phase = 3;
            }
        }
    }
    
    public final TextMeasurer loadFont(final int kind) {
        // Kinds other than 0 and 1 read entry 0.
        int entry = 0;
        switch (kind) {
            case 0: {
                entry = 19;
                break;
            }
            case 1: {
                entry = 18;
                break;
            }
        }
        final AssetHandle handle = Compression.getPanel().load(1212453, (short)11, 0);
        final TextMeasurer textMeasurer = (TextMeasurer)handle.asset.nextValue(entry);
        // The handle is released right after the read, and the measurer is returned.
        RecordCache.releaseHolder(handle);
        return textMeasurer;
    }
    
    public final void layoutItems() {
    }
    
    public final void layoutAll() {
        super.layoutAll();
        // The height is read before repositioning, and the actor is resized to the effect's
        // height.
        final short height = this.effect.height;
        this.effect.setPosition((short)0, (short)20);
        this.effect.setVisible(false);
        this.resize(height);
    }
    
    public final short getTopMargin() {
        return 20;
    }
    
    public final short getBottomMargin() {
        return 20;
    }
    
    public final void setActive() {
        super.setActive();
        this.effect.setVisible(true);
    }
    
    public final void layoutBoxes() {
        this.effect.setVisible(false);
        super.layoutBoxes();
    }
}
