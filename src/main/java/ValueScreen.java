/**
 * Pool screen type 9: the message box of the mini-games. begin() binds it to its stage with a
 * first text and showText() replaces the text; offsetY is the box's vertical position, and
 * started turns true once the player confirms the shown text (command -1).
 */
public class ValueScreen extends BattleScreen2 {
    public boolean started;
    public short offsetY;
    public GameScreen3 owner;
    public Cell text;

    public ValueScreen(int id, short offsetY) {
        super(id);
        // The stage opens the box itself (startTransition) once it is loaded, idle and shown.
        this.animated = false;
        this.offsetY = offsetY;
        this.schedule(id, 0, 0);
    }

    public int getTypeId() {
        return 9;
    }

    /** Loaded: shown but still closed (its parts stay hidden until the stage opens it). */
    public void suspend() {
        super.suspend();
        // Made visible after super.suspend(); the text cell stays hidden until setActive.
        this.setVisible(true);
    }

    public void begin(GameScreen3 owner, CString message) {
        this.owner = owner;
        this.setParent(owner);
        // The text is set before suspend, so the loaded box already carries its first message.
        this.showText(message, this.offsetY);
        this.suspend();
    }

    public void showText(CString message, short offsetY) {
        // A new text must be confirmed again. A confirmation of the previous text does not count.
        this.started = false;
        this.offsetY = offsetY;
        if (this.text != null) {
            // The previous cell is detached before a new one replaces it.
            this.text.setParent(null);
        }

        // The cell is 196 wide.
        this.text = RecordCache.newCell(message, this.loadFont(0), this.frameGroup, true, (byte)1, (short)196);
        // The puzzle's hint marks the word (Compression.appendTag) to draw it in the second font.
        this.text.setFonts(new TextMeasurer[] {this.loadFont(0), this.loadFont(2)}, (short)2);
        // When the box is already open (phase 2), it is laid out again and the new text is shown
        // at once. Otherwise the text waits for setActive.
        if (this.phase == 2) {
            this.layoutAll();
            this.text.setVisible(true);
        }
    }

    public boolean checkPermission(int command) {
        // Only command -1 in phase 2 is taken here; everything else goes to the base screen.
        if (this.phase == 2 && command == -1) {
            this.started = true;
            return true;
        }

        return super.checkPermission(command);
    }

    public void cleanup() {
        super.cleanup();
        // Detaches the text and drops the owner before finish().
        this.reset();
        this.finish();
    }

    public void reset() {
        if (this.text != null) {
            this.text.setParent(null);
            this.text = null;
        }

        this.started = false;
        this.owner = null;
        super.reset();
    }

    public void layoutItems() {
    }

    public void layoutAll() {
        super.layoutAll();
        if (this.text != null) {
            short height = this.text.height;
            // Centred across the panel, with y matching the 20-pixel top margin. layoutAll also
            // runs with no text set; the box then keeps its size.
            this.text.setPosition((short)((this.getPanelWidth() - this.text.width) / 2), (short)20);
            this.text.setVisible(false);
            this.resize(height);
        }
    }

    /**
     * The box's vertical position comes from offsetY, which showText can change.
     */
    public short getPanelY() {
        return this.offsetY;
    }

    public short getTopMargin() {
        return 20;
    }

    public short getBottomMargin() {
        return 20;
    }

    public void setActive() {
        super.setActive();
        if (this.text != null) {
            this.text.setVisible(true);
        }
    }

    public void layoutBoxes() {
        if (this.text != null) {
            this.text.setVisible(false);
        }

        super.layoutBoxes();
    }
}
