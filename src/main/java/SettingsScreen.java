/**
 * Game settings screen.
 */
public final class SettingsScreen extends SlotMenu {
    
    public SettingsScreen(int id) {
        super(id);
        schedule(id, 0, 0);
    }

    @Override
    public final int getTypeId() { return 20; }

    @Override
    public final void layoutBoxes() {
        super.layoutBoxes();
        // Highlights the shared toggle handler while the screen is laid out; close turns the
        // highlight off again.
        ToggleHandler toggle = RecordCache.getToggleHandler();
        toggle.setHighlighted(true);
    }

    /** Cleanup when screen closes */
    @Override
    public final void close() {
        super.close();
        SaveManager saves = ((GameScreen2) Compression.app.canvasState).party;
        // On close, record 0 is saved and 1 is pushed onto its record set before the highlight is
        // cleared.
        saves.writeRecord(0);
        saves.recordSets[0].push(1);
        ToggleHandler toggle = RecordCache.getToggleHandler();
        toggle.setHighlighted(false);
    }

    @Override
    public final boolean hasBackdrop() { return true; }

    @Override
    public final int getConfirmKey() { return -0x16; }
}
