/**
 * Game settings screen.
 */
public final class SettingsScreen extends SlotMenu {
    
    public SettingsScreen(int i) {
        super(i);
        schedule(i, 0, 0);
    }

    @Override
    public final int getTypeId() { return 20; }

    @Override
    public final void layoutBoxes() {
        super.layoutBoxes();
        ToggleHandler ct = RecordCache.getToggleHandler();
        ct.setHighlighted(true);
    }

    /** Cleanup when screen closes */
    @Override
    public final void close() {
        super.close();
        SaveManager slots = ((GameScreen2) Compression.app.canvasState).party;
        slots.writeRecord(0);
        slots.screens[0].push(1);
        ToggleHandler ct = RecordCache.getToggleHandler();
        ct.setHighlighted(false);
    }

    @Override
    public final boolean hasExtraRow() { return true; }

    @Override
    public final int getConfirmKey() { return -0x16; }
}
