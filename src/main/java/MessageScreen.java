/**
 * A message screen whose onMessage lays out an upper-cased copy of the text in the panel at width
 * 166, placed at (30, 20) and hidden. getPanelY caps the panel position so it stays above the base
 * area.
 */
public final class MessageScreen extends MenuScreen2 {
    public MessageScreen(int id) {
        super(id);
        schedule(id, 0, 0);
    }
    public final int getTypeId() { return 2; }
    public final int getSpan() { return 0; }
    public final int getBackIndex() { return 18; }
    public final void onMessage(CString body) {
        Cell board = panel;
        CString upperText = new CString(body);
        upperText.toUpperCase();
        RecordCache.configureScreenShort(board, upperText, loadFont(0), board.style, true, (short)166);
        board.setPosition((short)30, (short)20);
        board.setVisible(false);
    }
    public final short getPanelY() {
        // Caps at height minus baseHeight minus 12: height 200 and baseHeight 40 give 148, so a
        // parent value of 160 becomes 148 while 100 stays.
        int maxY = height - baseHeight - 6 - 6;
        short currentY = super.getPanelY();
        if (currentY < maxY) {
            maxY = currentY;
        }
        return (short)maxY;
    }
}
