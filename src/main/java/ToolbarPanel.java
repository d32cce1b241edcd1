/**
 * Pool screen type 6: the word panel of the puzzle. title holds the word as letters joined by "-",
 * revealedMask has one bit per revealed letter, and textView shows the word inside the box.
 */
public class ToolbarPanel extends BattleScreen2 {
    public int revealedMask;
    public CString title;
    public Cell textView;

    public ToolbarPanel(int id) {
        super(id);
        this.title = new CString("");
        this.schedule(id, 0, 0);
    }

    public int getTypeId() {
        return 6;
    }

    public TextMeasurer loadFont(int index) {
        // The handle is released right after the font is taken from it.
        AssetHandle handle = Compression.getPanel().load(1212453, (short)11, 0);
        TextMeasurer measurer = (TextMeasurer)handle.asset.nextValue(index);
        RecordCache.releaseHolder(handle);
        return measurer;
    }

    public void reset() {
        if (this.textView != null) {
            this.textView.setParent((Container)null);
            this.textView = null;
        }

        super.reset();
    }

    public void layoutItems() {
    }

    public void layoutAll() {
        super.layoutAll();
        // textView must be set before layoutAll. The panel is sized to the text's height.
        short height = this.textView.height;
        // Centred across the panel, with y matching the 20-pixel top margin. Panel 240 and text
        // 100 give x 70.
        this.textView.setPosition((short)((this.getPanelWidth() - this.textView.width) / 2), (short)20);
        // Stays hidden until setActive shows it.
        this.textView.setVisible(false);
        this.resize(height);
    }

    public short getTopMargin() {
        return 20;
    }

    public short getBottomMargin() {
        return 20;
    }

    public void setActive() {
        super.setActive();
        this.textView.setVisible(true);
    }

    /**
     * Hidden while the boxes are laid out again.
     */
    public void layoutBoxes() {
        this.textView.setVisible(false);
        super.layoutBoxes();
    }
}
