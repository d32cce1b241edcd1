/**
 * Main menu screen.
 */
public final class MainMenuScreen extends BaseScreen {

    /**
     * The last key claimed by checkPermission, which is replayed to the dialog on reset.
     */
    private int lastKey = 0;

    // Widget that is dismissed when this screen resets
    public Widget dialog;

    public MainMenuScreen() {
        super(0x6800d);
        schedule(0x6800d, 0, 0);
    }

    @Override
    public final int getTypeId() { return 15; }

    @Override
    public final void reset() {
        // reset requires dialog to be non-null. The field is cleared before the base reset, and
        // the last key is forwarded to the popup afterwards.
        Widget popup = dialog;
        dialog = null;
        popup.invalidate();
        super.reset();
        popup.checkPermission(this.lastKey);
    }

    @Override
    public final boolean checkPermission(int keyCode) {
        boolean handled = false;
        // Key -22 is claimed here: it is stored, the boxes are laid out and phase is set to 3.
        // Other keys go to the base check.
        if (keyCode == -22) {
            this.lastKey = keyCode;
            layoutBoxes();
            phase = 3;
            handled = true;
        }
        if (!handled) {
            if (!super.checkPermission(keyCode)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void layoutAll() {
        super.layoutAll();
        // Requires dialog to be set; it is read here but not cleared.
        this.dialog.leftSlider.setState(-1, -1);
        RecordCache.layoutRow(this.list);
        adjustFooter();
    }

    @Override
    public final void setActive() {
        super.setActive();
        this.list.invalidate();
    }

    @Override
    public final TextMeasurer loadFont(int index) {
        AssetHandle handle = Compression.getPanel().load(0x128025, (short) 11, 0);
        ObjectReader reader = handle.asset;

        int frame = 2; // default
        // Only indices 0, 2 and 7 are mapped, to frames 0, 2 and 20. Any other index falls back to
        // frame 2.
        switch (index) {
            case 0: frame = 0; break;
            case 2: frame = 2; break;
            case 7: frame = 20; break;
        }

        TextMeasurer measurer = (TextMeasurer) reader.nextValue(frame);
        // The holder is released right after the measurer is read, and the measurer is returned on
        // its own.
        RecordCache.releaseHolder(handle);
        return measurer;
    }

    @Override
    public final boolean hasBackdrop() { return false; }

    @Override
    public final short getTopMargin() {
        // The margin is the panel height plus 31, for example 71 for a panel 40 high.
        return (short)(31 + this.panel.height);
    }
}
