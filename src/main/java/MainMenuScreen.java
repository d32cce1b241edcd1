/**
 * Main menu screen.
 */
public final class MainMenuScreen extends BaseScreen {

    private int lastKey = 0;

    // Widget that is dismissed when this screen resets
    public Widget screen2;

    public MainMenuScreen() {
        super(0x6800d);
        configure(0x6800d, 0, 0);
    }

    @Override
    public final int getTypeId() { return 15; }

    @Override
    public final void reset() {
        Widget popup = screen2;
        screen2 = null;
        popup.dismiss();
        super.reset();
        popup.checkPermission(this.lastKey);
    }

    @Override
    public final boolean onKey(int keyCode) {
        boolean handled = false;
        if (keyCode == -22) {
            this.lastKey = keyCode;
            layoutBoxes();
            state = 3;
            handled = true;
        }
        if (!handled) {
            if (!super.onKey(keyCode)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void layoutAll() {
        super.layoutAll();
        this.screen2.leftSlider.setAction(-1, -1);
        RecordCache.showFrame(this.frame);
        refreshLayout();
    }

    @Override
    public final void setActive() {
        super.setActive();
        this.frame.dismiss();
    }

    @Override
    public final TextMeasurer loadBitmap(int species) {
        AssetHandle te = Compression.getPanel().open(0x128025, (short) 11, 0);
        ObjectReader rl = te.reader;

        int col = 2; // default
        switch (species) {
            case 0: col = 0; break;
            case 2: col = 2; break;
            case 7: col = 20; break;
        }

        TextMeasurer bm = (TextMeasurer) rl.nextValue(col);
        RecordCache.releaseHolder(te);
        return bm;
    }

    @Override
    public final boolean hasExtraRow() { return false; }

    @Override
    public final short getMarginLeft() {
        return (short)(31 + BaseScreen.titleHeight);
    }
}
