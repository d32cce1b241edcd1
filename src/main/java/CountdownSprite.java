/**
 * A battle-screen variant whose board cell is placed at (0, 6) and hidden during layout, shown by
 * setActive, and detached and dropped on reset. In phase 2, onTick subtracts each tick's delta
 * from countdown; once it falls below zero it hides the board through layoutBoxes and moves to
 * phase 3.
 */
public final class CountdownSprite extends BattleScreen2 {

    
    public Cell board;
    public int countdown;

    public CountdownSprite(int resId) {
        super(resId);
        schedule(resId, 0, 0);
    }

    public final void reset() {
        if (board != null) {
            board.setParent((Container)null);
            board = null;
        }
        super.reset();
    }

    public final int getTypeId() {
        return 17;
    }

    public final void onTick(int position, int delta) {
        super.onTick(position, delta);
        if (phase == 2) {
            countdown -= delta;
            // Strictly below zero: with countdown 100 and deltas of 60, the second tick leaves -20
            // and triggers the switch.
            if (countdown < 0) {
                layoutBoxes();
                phase = 3;
            }
        }
    }

    public final void layoutItems() {
    }

    public final void layoutAll() {
        super.layoutAll();
        // board must already be set here; its height is read after the parent layout and passed to
        // resize.
        short oldHeight = board.height;
        board.setPosition((short)0, (short)6);
        board.setVisible(false);
        resize(oldHeight);
    }

    public final SpriteFrame getBottomSlot() {
        return (SpriteFrame)resources.asset.nextValue(8);
    }

    public final short getTopMargin() {
        return 6;
    }

    public final short getBottomMargin() {
        return 6;
    }

    public final short getPanelY() {
        return (short)0x6F;
    }

    public final void setActive() {
        super.setActive();
        board.setVisible(true);
    }

    public final void layoutBoxes() {
        board.setVisible(false);
        super.layoutBoxes();
    }
}
