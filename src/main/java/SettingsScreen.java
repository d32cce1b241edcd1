/**
 * Game settings screen.
 */
public final class SettingsScreen extends SlotMenu {
    
    public SettingsScreen(int i) {
        super(i);
        configure(i, 0, 0);
    }

    @Override
    public final int getTypeId() { return 20; }

    @Override
    public final void layoutBoxes() {
        super.layoutBoxes();
        Anchor ct = RecordCache.getAnchor();
        ct.setEnabled(true);
    }

    /** Cleanup when screen closes */
    @Override
    public final void close() {
        super.close();
        SaveManager slots = ((GameScreen2) Compression.app.current).party;
        slots.writeRecord(0);
        slots.screens[0].setMode(1);
        Anchor ct = RecordCache.getAnchor();
        ct.setEnabled(false);
    }

    @Override
    public final boolean hasExtraRow() { return true; }

    @Override
    public final int getMinHeight() { return -0x16; }
}
