/**
 * Menu screen that asks for a name. layoutAll builds a hidden input panel holding a TextInputField
 * board, and onTick shows and focuses it in phase 2 and hides it in phase 3. checkPermission saves
 * the typed text on a confirm key and moves to phase 3. sendCommand resets the battle panel, sends
 * command 4 and stops animator 23, which layoutAll started. board is built only in layoutAll, so
 * checkPermission needs layoutAll to have run first.
 */
public final class StageScreen extends MenuScreen
{
    private ToggleButton inputPanel;
    public TextInputField board;
    public CString enteredName;
    public CString pairName;
    public CString title;
    public short recordId;
    
    public StageScreen(final int id) {
        super(id);
        this.recordId = -1;
        this.schedule(id, 0, 0);
    }
    
    public final void activate() {
        super.activate();
    }
    
    public final boolean isReady() {
        return super.isReady();
    }
    
    /**
     * The children are detached from inputPanel before inputPanel itself is detached, and then the board
     * reference is dropped.
     */
    public final void dispose() {
        if (this.inputPanel != null) {
            for (int i = this.inputPanel.getChildCount() - 1; i >= 0; --i) {
                this.inputPanel.getChild(i).setParent((Container)null);
            }
            this.inputPanel.setParent((Container)null);
            this.board = null;
        }
        this.enteredName = null;
        this.pairName = null;
        this.recordId = -1;
        super.dispose();
    }
    
    public final void reset() {
        super.reset();
        ((GameScreen2)Compression.app.canvasState).keyLayout.setMode(1);
        RecordCache.getStageView().battle.rightSlider.setState(2, -22);
    }
    
    public final int getTypeId() {
        return 7;
    }
    
    public final boolean checkPermission(final int key) {
        boolean pressed = false;
        final CString text = new CString(this.board.input.getText());
        // Only keys 1 and -1 count, and only in phase 2 with non-empty text. If a key went down
        // outside phase 2, dirty is set, and the first such confirm only clears it without saving.
        if (this.phase == 2 && (key == 1 || key == -1) && RecordCache.stringLength(text.data) > 0) {
            if (!this.dirty) {
                pressed = true;
                // The text is appended to enteredName rather than assigned, so enteredName grows
                // by the typed text.
                this.enteredName.append(text);
                final GameSession stageView = RecordCache.getStageView();
                // Stores the entered text under pairName and under field 4004 of recordId,
                // then moves to state 3 so the panel is hidden.
                stageView.map.storePair(this.pairName, this.enteredName);
                stageView.map.setObject(this.recordId, (short)4004, this.enteredName);
                this.layoutBoxes();
                this.phase = 3;
            }
            this.dirty = false;
        }
        return pressed;
    }
    
    public final boolean onKeyDown(final int key) {
        if (this.phase != 2) {
            this.dirty = true;
        }
        return false;
    }
    
    public final void onMessage(final CString message) {
        this.title = message;
        final Cell cell = this.panel;
        final CString upper = new CString(message);
        upper.toUpperCase();
        // The message is kept as title and shown upper-cased in the panel cell with font 0, and
        // the cell is then placed at (30, 20).
        RecordCache.configureScreenShort(cell, upper, this.loadFont(0), cell.style, true, (short)166);
        cell.setPosition((short)30, (short)20);
    }
    
    public final void onTick(final int now, final int elapsed) {
        if (this.phase == 2) {
            if (this.isActive()) {
                this.inputPanel.setVisible(true);
                this.board.setFocused(true);
                new CString(this.board.input.getText());
            }
        }
        else if (this.phase == 3) {
            this.inputPanel.setVisible(false);
        }
        super.onTick(now, elapsed);
    }
    
    public final void layoutAll() {
        super.layoutAll();
        final ObjectReader reader = Assets.assets;
        this.inputPanel = (ToggleButton)reader.nextValue(7);
        this.inputPanel.setParent(this.frameGroup);
        // The input panel's y comes from getTopMargin, which is 24 + the title cell height + 9; a
        // cell 40 high gives 73.
        this.inputPanel.setPosition(this.inputPanel.x, this.getTopMargin());
        final Drag background = (Background)reader.nextValue(10);
        // The screen is resized to the input panel's height, and a border from frame asset 8
        // covers the whole panel.
        this.resize(this.inputPanel.height);
        RecordCache.buildBorder(this.inputPanel, (SpriteFrame)Assets.assets.nextValue(8), (short)0, (short)0, this.inputPanel.width, this.inputPanel.height);
        final ObjectReader reader2 = Assets.assets;
        final ResourceLoader loader = (ResourceLoader)reader2.nextValue(9);
        // The byte data index depends on dialogStyle, just as the frame and back indices do.
        final int index = (this.dialogStyle == 2) ? 23 : 22;
        final byte[] data = (byte[])reader2.nextValue(index);
        loader.loadData(loader.header, data);
        // Any old board is detached before a new one is built, so repeated layout does not leave
        // two boards on inputPanel.
        if (this.board != null) {
            this.board.setParent((Container)null);
            this.board = null;
        }
        this.board = new TextInputField(this.inputPanel, this.loadFont(2), this.enteredName, this.inputPanel.width, background.height);
        final TextInputField board = this.board;
        // The board takes the panel's full width and the background's height, is centred
        // vertically in the panel and accepts at most 8 characters.
        board.setPosition(board.x, (short)((this.inputPanel.height - board.height) / 2));
        this.board.maxLength = 8;
        this.board.setBackground(background);
        final TextInputField board2 = this.board;
        // drop '@' from the key map
        final int position = board2.keyMap.indexOfByte((byte)64, 0);
        if (position >= 0) {
            board2.keyMap.remove(position, 1);
            // After the removal, each of the 13 key offsets past the removed position moves back
            // by one, so every key still points at its own characters: with the byte at 5, offset
            // 7 becomes 6 and offset 3 stays.
            for (int i = 0; i < 13; ++i) {
                if (board2.keyOffsets[i] > position) {
                    board2.keyOffsets[i]--;
                }
            }
        }
        // The board becomes the panel's child, and the panel stays hidden until onTick sees phase
        // 2.
        this.inputPanel.child = this.board;
        this.inputPanel.setVisible(false);
        RecordCache.getAnimators()[23].play(0);
        ((GameScreen2)Compression.app.canvasState).keyLayout.setMode(3);
    }
    
    public final void sendCommand() {
        RecordCache.getStageView().battle.panel.reset();
        RecordCache.getStageView().handleCommand((byte)4, -1);
        RecordCache.getAnimators()[23].stop();
    }
    
    public final short getTopMargin() {
        return (short)(24 + this.panel.height + 9);
    }
    
    public final short getPanelY() {
        return super.getPanelY();
    }
    
    public final int getFrameIndex() {
        return (this.dialogStyle == 2) ? 21 : 20;
    }
    
    public final int getBackIndex() {
        return (this.dialogStyle == 2) ? 17 : 16;
    }
}
