/**
 * Settings screen with a stack of option rows; each row either cycles through
 * text choices or shows a sprite preview.
 */
public abstract class SlotMenu
extends BattleScreen2 {

    private ToggleButton[] slots = null;
    private int[] slotSizes = null;
    private int[] choices = null;
    private CString[][] labels = null;
    private int[] slotKinds = new int[4];
    private int[] slotModes = new int[4];
    private int cursor;
    private int lastSound;
    private int lastTextSpeed;
    private int lastPlayMode;
    private int pendingValue;
    private boolean needsRefresh;
    public Container rowPanel;
    public Widget hud;

    /** Builds the row panel and the empty tables for up to four rows of three choices. */
    public SlotMenu(int variant) {
        super(variant);
        rowPanel = new Container();
        slots = new ToggleButton[4];
        slotSizes = new int[4];
        choices = new int[4];
        CString[][] texts = new CString[4][];
        int row = 0;
        while (row < 4) {
            texts[row] = new CString[3];
            int col = 0;
            while (col < 3) {
                texts[row][col] = new CString('\u0000');
                ++col;
            }
            ++row;
        }
        labels = texts;
        needsRefresh = false;
        int slot = 0;
        while (slot < 4) {
            slots[slot] = null;
            slotSizes[slot] = 0;
            choices[slot] = 0;
            int text = 0;
            while (text < 3) {
                labels[slot][text].assign(new CString(""));
                ++text;
            }
            slotKinds[slot] = -1;
            slotModes[slot] = -1;
            ++slot;
        }
    }

    /** Hides the rows and the message cell once the screen is in phase 3. */
    public final void onTick(int time, int delta) {
        super.onTick(time, delta);
        if ((phase == 3) && (rowPanel.visible)) {
            rowPanel.setVisible(false);
            panel.setVisible(false);
        }
    }

    /** Passes the chosen value to the HUD and releases the sound cache if it was switched on. */
    public final void reset() {
        super.reset();
        hud.checkPermission(pendingValue);
        if (needsRefresh) {
            ((GameScreen2)Compression.app.canvasState).sound.release();
            needsRefresh = false;
        }
    }

    /** Detaches and releases the row widgets and tables before the base screen is destroyed. */
    public final void dispose() {
        if (slots != null) {
            int i = 0;
            while (i < 4) {
                if (slots[i] != null) {
                    slots[i].setParent(null);
                    slots[i] = null;
                }
                ++i;
            }
            slots = null;
        }
        choices = null;
        slotSizes = null;
        if (labels != null) {
            int i = 0;
            while (i < 4) {
                labels[i] = null;
                ++i;
            }
            labels = null;
        }
        super.dispose();
    }

    /** Moves the cursor between rows or presses a row's arrow or preview; applies the settings when anything changed. */
    public final boolean onKeyDown(int direction) {
        boolean changed = false;
        int selected = cursor;
        int kind = slotKinds[selected];
        if ((direction == 1) && (selected != 0)) {
            changed = true;
            cursor = (selected - 1 > 0 ? selected - 1 : 0);
        } else if ((direction == 2) && (selected != rowPanel.getChildCount())) {
            changed = true;
            cursor = ((rowPanel.getChildCount() - 1 < selected + 1) ? rowPanel.getChildCount() - 1 : selected + 1);
        } else if ((direction == 3) && (slotModes[selected] == 0) && (choices[kind] != 0)) {
            Container rc = (Container)slots[selected].getChild(0);
            ((ToggleButton)rc.getChild(0)).setPressed(true);
            changed = true;
        } else if ((direction == 4) && (slotModes[selected] == 0) && (choices[kind] != slotSizes[selected] - 1)) {
            Container rc = (Container)slots[selected].getChild(0);
            ((ToggleButton)rc.getChild(1)).setPressed(true);
            changed = true;
        } else if ((direction == 5) && (kind == 3)) {
            Container container = (Container)slots[selected].getChild(0);
            FrameSprite preview = (FrameSprite)container.getChild(3);
            preview.setFrame(1);
            changed = true;
        }
        if (changed) {
            layoutSlots();
            syncSettings();
        }
        return changed;
    }

    /** Releases all arrow buttons and preview frames; command 5 on a row without choices confirms the screen. */
    public final boolean onKeyUp(int commandKey) {
        boolean handled = false;
        int slot = 0;
        while (slot < rowPanel.getChildCount()) {
            if (slotModes[slot] == 0) {
                Container row = (Container)slots[slot].getChild(0);
                ((ToggleButton)row.getChild(0)).setPressed(false);
                ((ToggleButton)row.getChild(1)).setPressed(false);
            } else if (slotKinds[slot] == 3) {
                Container container = (Container)slots[slot].getChild(0);
                FrameSprite preview = (FrameSprite)container.getChild(3);
                preview.setFrame(0);
            }
            ++slot;
        }
        if ((commandKey == 5) && ((slotModes[cursor] == 2) || (slotModes[cursor] == 1))) {
            pendingValue = ((ToggleButton)rowPanel.getChild(cursor)).command;
            layoutBoxes();
            phase = 3;
            handled = true;
        }
        return handled;
    }

    /** Keys from 65 on step the choices of a row, two keys per row; the screen's own key confirms. */
    public final boolean checkPermission(int key) {
        boolean handled = false;
        if (phase == 2) {
            boolean stepBack;
            if (key >= 65) {
                int slot = (key - 65) / 2;
                if ((key - 65) % 2 == 0) {
                    stepBack = true;
                } else {
                    stepBack = false;
                }
                if (slotModes[slot] == 0) {
                    cursor = slot;
                    int selected = cursor;
                    int kind = slotKinds[selected];
                    if (stepBack) {
                        choices[kind] = ((choices[kind] - 1 > 0) ? choices[kind] - 1 : 0);
                    } else {
                        choices[kind] = ((slotSizes[selected] - 1 < choices[kind] + 1) ? slotSizes[selected] - 1 : choices[kind] + 1);
                    }
                    layoutSlots();
                    syncSettings();
                }
            }
            if (key == getConfirmKey()) {
                pendingValue = key;
                layoutBoxes();
                phase = 3;
                handled = true;
            }
        }
        if (!handled) {
            if (!super.checkPermission(key)) {
                return false;
            }
            return true;
        }
        return true;
    }

    /** Event 3 on a row selects it; other events go to the base screen. */
    public final boolean dispatchEvent(Drag sender, int type, int code) {
        boolean handled = false;
        if (type == 3) {
            int index = 0;
            while (index < rowPanel.getChildCount()) {
                if (sender == rowPanel.getChild(index)) {
                    cursor = index;
                    layoutSlots();
                    syncSettings();
                }
                ++index;
            }
            handled = true;
        }
        if (handled) return true;
        if (!super.dispatchEvent(sender, type, code)) return false;
        return true;
    }

    public final boolean acceptsFocus() {
        return true;
    }

    /** Adds the row for the given setting kind: 0 to 2 are text choices, 3 is a sprite preview. */
    public final void addSetting(int kind) {
        slotKinds[rowPanel.getChildCount()] = kind;
        switch (kind) {
            case 0: {
                CString[] options = RecordCache.newStringArray(2);
                options[0].assign(RecordCache.readRecordString(1114146, 3));
                options[1].assign(RecordCache.readRecordString(1114146, 2));
                addSlot(RecordCache.readRecordString(1114146, 4), options, 2);
                return;
            }
            case 1: {
                CString[] options = RecordCache.newStringArray(3);
                options[0].assign(RecordCache.readRecordString(1146915, 17));
                options[1].assign(RecordCache.readRecordString(1146915, 19));
                options[2].assign(RecordCache.readRecordString(1146915, 18));
                addSlot(RecordCache.readRecordString(1146915, 16), options, 3);
                return;
            }
            case 2: {
                CString[] options = RecordCache.newStringArray(3);
                options[0].assign(RecordCache.readRecordString(1114146, 7));
                options[1].assign(RecordCache.readRecordString(1114146, 8));
                options[2].assign(RecordCache.readRecordString(1114146, 9));
                addSlot(RecordCache.readRecordString(1114146, 6), options, 3);
                return;
            }
            case 3: {
                AssetHandle entry = Compression.getPanel().load(425997, (short)11, 0);
                ObjectReader reader = entry.asset;
                FrameSprite preview = new FrameSprite();
                preview.frame = (SpriteFrame)reader.nextValue(31);
                preview.setFrame(preview.frameIndex);
                preview.setFrame(0);
                RecordCache.releaseHolder(entry);
                CString header = RecordCache.readRecordString(1146915, 23);
                short slot = rowPanel.getChildCount();
                slotModes[slot] = 1;
                ToggleButton slotWidget = new ToggleButton();
                Drag outlinePanel = new Container();
                outlinePanel.setParent(slotWidget);
                new Container().setParent(slotWidget);
                TextMeasurer headerFont = loadFont(2);
                short headerHeight = (short)(((LookupTable)headerFont.fontMetrics).metrics[1]);
                short height = (short)(preview.height + 27 - 18);
                if (headerHeight > height) {
                    height = headerHeight;
                }
                short halfWidth = (short)(this.getPanelWidth() / 2);
                RecordCache.newCell(new CString(header), headerFont, slotWidget, false, (byte)0, halfWidth);
                RecordCache.attachAt(slotWidget, preview, -46, 14);
                outlinePanel.setPosition(preview.x, preview.y);
                outlinePanel.setSize(preview.width, preview.height);
                slotWidget.setSize(this.getPanelWidth(), height);
                slotWidget.setParent(rowPanel);
                slots[slot] = slotWidget;
                break;
            }
            default:
                break;
        }
    }

    /** Loads the current game settings into the rows and lays them out hidden. */
    public final void layoutAll() {
        super.layoutAll();
        rowPanel.setParent(frameGroup);
        this.choices[0] = (((GameScreen2)Compression.app.canvasState).sound.enabled ? 1 : 0);
        lastSound = this.choices[0];
        this.choices[1] = ((GameScreen2)Compression.app.canvasState).settings.textSpeed;
        lastTextSpeed = this.choices[1];
        this.choices[2] = ((GameScreen2)Compression.app.canvasState).settings.playMode;
        lastPlayMode = this.choices[2];
        layoutSlots();
        rowPanel.setVisible(false);
        resize(rowPanel.height);
    }

    /** Keeps the content centered in the screen. */
    public final void setContentHeight(short size) {
        super.setContentHeight(size);
        Drag content = this.frameGroup;
        content.setPosition((short)((width - content.width) / 2), (short)((height - content.height) / 2));
    }

    public final void loadBackground() { }

    public final void loadFrame() { }

    /** Sets the upper-cased message text; the cell stays hidden until the screen is active. */
    public final void onMessage(CString text) {
        Cell panel = this.panel;
        CString upper = new CString(text);
        upper.toUpperCase();
        TextMeasurer font = loadFont(0);
        RecordCache.configureScreenShort(panel, upper, font, panel.align, true, (short)196);
        panel.setPosition((short)15, (short)20);
        panel.setVisible(false);
    }

    public void layoutBoxes() {
        super.layoutBoxes();
    }

    /** Writes changed choices of the first three rows back to the game settings. */
    private void syncSettings() {
        if (lastSound != choices[0]) {
            lastSound = choices[0];
            ((GameScreen2)Compression.app.canvasState).sound.setEnabled(lastSound == 1 ? true : false);
            if (lastSound == 1) {
                ((GameScreen2)Compression.app.canvasState).sound.playSound(0);
                needsRefresh = true;
            }
        }
        if (lastTextSpeed != choices[1]) {
            lastTextSpeed = choices[1];
            ((GameScreen2)Compression.app.canvasState).settings.textSpeed = lastTextSpeed;
        }
        if (lastPlayMode != choices[2]) {
            lastPlayMode = choices[2];
            ((GameScreen2)Compression.app.canvasState).settings.playMode = lastPlayMode;
        }
    }

    public final void setActive() {
        super.setActive();
        rowPanel.setVisible(true);
        panel.setVisible(true);
    }

    /** Returns sprite 4 of the screen data. */
    public final SpriteFrame getBottomSlot() {
        return (SpriteFrame)Assets.assets.nextValue(4);
    }

    /** Returns sprite 5 of the screen data. */
    public final SpriteFrame getTopSlot() {
        return (SpriteFrame)Assets.assets.nextValue(5);
    }

    /** Returns the key that confirms this screen. */
    public abstract int getConfirmKey();

    /** Widens the margin of the base screen by 7. */
    public final short getTopMargin() {
        return (short)(super.getTopMargin() + 7);
    }

    /**
     * Adds a row that cycles through the given text choices with a left and a right arrow.
     */
    private void addSlot(CString header, CString[] options, int optionCount) {
        short slot = rowPanel.getChildCount();
        slotModes[slot] = 0;
        ToggleButton slotWidget = new ToggleButton();
        for (int index = 0; index < optionCount; ++index) {
            labels[slot][index].assign(options[index]);
        }
        slotSizes[slot] = optionCount;
        int halfWidth = this.getPanelWidth() / 2;
        Container modeGroup = new Container();
        RecordCache.attachAt(slotWidget, modeGroup, 0, 14);
        modeGroup.setSize((short)halfWidth, (short)23);
        RecordCache.buildTwoPanels(modeGroup, false, 9, 9, 65 + slot * 2, 66 + slot * 2);
        Drag modePanel = new Container();
        modePanel.setParent(slotWidget);
        Drag selectedPanel = new Container();
        selectedPanel.setParent(slotWidget);
        TextMeasurer headerFont = RecordCache.getFont(1);
        TextMeasurer optionFont = RecordCache.getFont(0);
        short headerHeight = (short)(((LookupTable)headerFont.fontMetrics).metrics[1]);
        short optionHeight = (short)(((LookupTable)optionFont.fontMetrics).metrics[1]);
        RecordCache.newCell(new CString(header), optionFont, slotWidget, false, (byte)0, (short)halfWidth);
        Drag optionCell = RecordCache.newCell(new CString(labels[slot][0]), optionFont, slotWidget, false, (byte)1, (short)halfWidth);
        short height = optionHeight;
        if (headerHeight > optionHeight) {
            height = headerHeight;
        }
        if (height <= 23) {
            height = 23;
        }
        modePanel.setPosition(optionCell.x, optionCell.y);
        modePanel.setSize(optionCell.width, optionCell.height);
        slotWidget.setSize(this.getPanelWidth(), height);
        slotWidget.setParent(rowPanel);
        slots[slot] = slotWidget;
    }

    /**
     * Lays out all rows top to bottom, highlighting the row under the cursor and enabling its arrows.
     */
    private void layoutSlots() {
        int rowY = 0;
        short rowsTop = getTopMargin();
        short panelWidth = (short)(this.getPanelWidth() - 30);
        int slot = 0;
        while (slot < rowPanel.getChildCount()) {
            ToggleButton slotWidget = slots[slot];
            int mode = slotModes[slot];
            TextMeasurer optionFont = RecordCache.getFont(0);
            short headerHeight = (short)(((LookupTable)optionFont.fontMetrics).metrics[1]);
            short headerX = (short)(panelWidth / 2);
            short labelX = headerX;
            short labelWidth = headerX;
            short rowHeight = 27;
            int idx = 0;
            Container modeGroup = null;
            if (mode == 0) {
                modeGroup = (Container)slotWidget.getChild(idx);
                ++idx;
                modeGroup.setSize(panelWidth, modeGroup.height);
                modeGroup.setPosition(modeGroup.x, (short)((27 - modeGroup.height) / 2));
                modeGroup.setVisible((slot == cursor ? true : false));
            }
            Container outlinePanel = (Container)slotWidget.getChild(idx++);
            outlinePanel.setVisible((cursor != slot ? true : false));
            Container selectedPanel = (Container)slotWidget.getChild(idx++);
            selectedPanel.setVisible((cursor == slot ? true : false));
            Container fillPanel = (cursor == slot ? selectedPanel : outlinePanel);
            if (mode == 0) {
                Cell headerCell = (Cell)slotWidget.getChild(idx++);
                headerCell.setSize(headerX, headerHeight);
                headerCell.setPosition(headerCell.x, (short)((27 - headerHeight) / 2));
                labelX = (short)(headerX + 15);
                labelWidth = (short)(headerX - 30);
            } else if (mode == 1) {
                Cell headerCell = (Cell)slotWidget.getChild(idx++);
                Drag imagePanel = slotWidget.getChild(idx++);
                short imageHeightWithInset = (short)(imagePanel.height + 9);
                if (27 < imageHeightWithInset) {
                    rowHeight = imageHeightWithInset;
                }
                headerCell.setSize(headerX, headerHeight);
                headerCell.setPosition(headerCell.x, (short)((rowHeight - headerHeight) / 2));
                imagePanel.setPosition((short)(headerX + (headerX - imagePanel.width) / 2), (short)((rowHeight - imagePanel.height) / 2));
                labelWidth = (short)(imagePanel.width + 30);
                labelX = (short)(headerX + (headerX - labelWidth) / 2);
            } else if (mode == 2) {
                labelWidth = (short)((panelWidth << 1) / 3);
                labelX = (short)((panelWidth - labelWidth) / 2);
                rowY += 6;
            }
            if ((mode == 0) || (mode == 2)) {
                Cell optionCell = (Cell)slotWidget.getChild(idx++);
                TextMeasurer font = optionFont;
                if (cursor == slot) {
                    font = RecordCache.getFont(1);
                }
                optionCell.setFont(font);
                optionCell.setText(new CString(labels[slot][choices[slotKinds[slot]]]), true);
                optionCell.setSize(labelWidth, (short)(((LookupTable)font.fontMetrics).metrics[1]));
                optionCell.setPosition(labelX, (short)((rowHeight - optionCell.height) / 2));
            }
            slotWidget.setSize(panelWidth, rowHeight);
            outlinePanel.setPosition(labelX, (short)(0));
            outlinePanel.setSize(labelWidth, slotWidget.height);
            selectedPanel.setPosition(labelX, (short)(0));
            selectedPanel.setSize(labelWidth, slotWidget.height);
            slotWidget.setPosition((short)(0), (short)(rowY));
            rowY += slotWidget.height + 3;
            if (outlinePanel.getChildCount() == 0) {
                RecordCache.buildBorder(outlinePanel, RecordCache.loadBorderFrame(0), (short)0, (short)0, labelWidth, rowHeight);
            }
            if (selectedPanel.getChildCount() == 0) {
                RecordCache.buildBorder(selectedPanel, RecordCache.loadBorderFrame(1), (short)0, (short)0, labelWidth, rowHeight);
            }
            if (modeGroup != null) {
                int row = slotKinds[slot];
                Drag leftButton = modeGroup.getChild(0);
                leftButton.setPosition((short)(fillPanel.x - leftButton.width), leftButton.y);
                ((ToggleButton)modeGroup.getChild(0)).setEnabled((choices[row] != 0 ? true : false));
                Drag rightButton = modeGroup.getChild(1);
                rightButton.setPosition((short)(fillPanel.x + fillPanel.width), rightButton.y);
                ((ToggleButton)modeGroup.getChild(1)).setEnabled((choices[row] != slotSizes[slot] - 1 ? true : false));
            }
            ++slot;
        }
        int selectedMode = slotModes[cursor];
        hud.leftSlider.setState((selectedMode == 0 ? -1 : 4), -1);
        rowPanel.setSize(panelWidth, (short)rowY);
        rowPanel.setPosition((short)(15), rowsTop);
    }
}
