/**
 * Detail screen that shows the selected entry of a sorted list in an info panel.
 */
public final class ListScreen3 extends ActorScene {

    public ListScreen3(int idx) {
        super(idx, 753687);
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        rightSlider.setState(0, -74);

        // Kind 14 shows the selection from the secondary list as modifiable; every other kind
        // shows the primary list's selection as read-only.
        if (kind == 14) {
            leftSlider.setState(4, 30);
            SortedItemList list = ((GameScreen2) Compression.app.canvasState).secondaryList;
            int i = list.indexOfId(list.selectedId);
            showItem((TextSpan) list.items.elementAt(i), true);
        } else {
            SortedItemList list = ((GameScreen2) Compression.app.canvasState).primaryList;
            int i = list.indexOfId(list.selectedId);
            showItem((TextSpan) list.items.elementAt(i), false);
        }
    }

    private void showItem(TextSpan item, boolean isModifiable) {
        // The current action is the InfoPanel made by createAction, so this cast holds.
        InfoPanel info = (InfoPanel) currentAction;
        {
            Container view = content;
            info.pendingDialog = this;
            info.setParent(view);
        }
        info.onMessage(item.firstText);
        // Buttons are built only on the first show. A modifiable item gets one button, an enabled
        // read-only item gets two, and a disabled read-only item gets one.
        if (!info.hasItems()) {
            int capacity;
            if (isModifiable || !item.enabled) {
                capacity = 1;
            } else {
                capacity = 2;
            }
            info.items.setCapacity(capacity);
            if (isModifiable) {
                info.buildItem(RecordCache.readRecordString(0x118023, 43), 30);
            } else {
                info.buildItem(RecordCache.readRecordString(0x118023, 11), -93);
                if (item.enabled) {
                    info.buildItem(RecordCache.readRecordString(0x118023, 12), 34);
                }
            }
        }

        CString text = item.secondText;

        info.icon = new Cell();
        info.icon.setWrap(true);
        info.icon.setFont(info.loadFont(2));
        info.icon.setText(new CString(text), true);
        info.icon.setSize((short) 196, (short) 0);
        // The text starts at 24 plus the panel height plus 15, so a panel height of 40 puts it at
        // 79.
        short secondBoxTop = (short) (24 + info.panel.height + 15);
        info.icon.setPosition((short) 15, secondBoxTop);
        info.icon.setStyle(info.panel.style);
        if (info.icon.align != 1) { info.icon.align = 1; info.icon.invalidate(); }
        info.icon.setVisible(false);
        info.label = new ScrollEffect();
        info.icon.setParent(info.label);
        info.label.setParent(info.frameGroup);
        // The cell now sits inside a ScrollEffect attached to the frame group, so its own position
        // is reset to the effect's origin and the effect takes the on-screen position.
        info.icon.setPosition((short) 0, (short) 0);

        // Height taken by the button rows below the text
        short buttonsHeight = (short) (info.items.count
                * (short) (9 + ((LookupTable) RecordCache.getFont(0).fontMetrics).metrics[1] + 3));
        // Space left for the text is 298 minus the text top, the button rows and 42 of margins.
        // With a panel height of 40 and two rows of 30, it is 298 - 79 - 60 - 42 = 117.
        short secondBoxHeight = (short) (298 - (short) (24 + info.panel.height + 15) - buttonsHeight - 30 - 12);
        short textHeight;
        // Text taller than the space is cut to whole rows: 117 with rows of 14 gives 8 rows, a
        // height of 112. Otherwise the full text height is kept.
        if (secondBoxHeight < info.icon.height) {
            byte rowHeight = ((LookupTable) info.icon.font.fontMetrics).metrics[1];
            textHeight = (short) (secondBoxHeight / rowHeight * rowHeight);
        } else {
            textHeight = info.icon.height;
        }
        info.label.setPosition((short) 15, secondBoxTop);
        info.label.setSize((short) 196, textHeight);
        info.label.setVisible(false);
        info.label.setStyle(info.panel.style);
        info.suspend();
    }

    @Override
    public final BattleScreen2 createAction() {
        return new InfoPanel();
    }
}
