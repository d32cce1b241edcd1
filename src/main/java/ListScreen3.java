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

        if (kind == 14) {
            leftSlider.setState(4, 30);
            SortedItemList sl = ((GameScreen2) Compression.app.canvasState).secondaryList;
            int i = sl.indexOfId(sl.selectedId);
            showItem((TextSpan) sl.items.elementAt(i), true);
        } else {
            SortedItemList l = ((GameScreen2) Compression.app.canvasState).primaryList;
            int i = l.indexOfId(l.selectedId);
            showItem((TextSpan) l.items.elementAt(i), false);
        }
    }

    private void showItem(TextSpan item, boolean isModifiable) {
        InfoPanel ip = (InfoPanel) currentAction;
        {
            Container view = content;
            ip.pendingDialog = this;
            ip.setParent(view);
        }
        ip.onMessage(item.firstText);
        if (!ip.hasHeader()) {
            int range;
            if (isModifiable || !item.enabled) {
                range = 1;
            } else {
                range = 2;
            }
            ip.items.setCapacity(range);
            if (isModifiable) {
                ip.buildItem(RecordCache.readRecordString(0x118023, 43), 30);
            } else {
                ip.buildItem(RecordCache.readRecordString(0x118023, 11), -93);
                if (item.enabled) {
                    ip.buildItem(RecordCache.readRecordString(0x118023, 12), 34);
                }
            }
        }

        CString cs = item.secondText;

        ip.icon = new Cell();
        ip.icon.setWrap(true);
        ip.icon.setFont(ip.loadBitmap(2));
        ip.icon.setText(new CString(cs), true);
        ip.icon.setSize((short) 196, (short) 0);
        short secondBoxTop = (short) (24 + ip.panel.height + 15);
        ip.icon.setPosition((short) 15, secondBoxTop);
        ip.icon.setStyle(ip.panel.style);
        if (ip.icon.align != 1) { ip.icon.align = 1; ip.icon.invalidate(); }
        ip.icon.setVisible(false);
        ip.label = new ScrollEffect();
        ip.icon.setParent(ip.label);
        ip.label.setParent(ip.frameGroup);
        ip.icon.setPosition((short) 0, (short) 0);

        // Height taken by the button rows below the text
        short buttonsHeight = (short) (ip.items.count
                * (short) (9 + ((LookupTable) RecordCache.getFont(0).fontMetrics).metrics[1] + 3));
        short secondBoxHeight = (short) (298 - (short) (24 + ip.panel.height + 15) - buttonsHeight - 30 - 12);
        short wrappedH;
        if (secondBoxHeight < ip.icon.height) {
            byte rh = ((LookupTable) ip.icon.font.fontMetrics).metrics[1];
            wrappedH = (short) (secondBoxHeight / rh * rh);
        } else {
            wrappedH = ip.icon.height;
        }
        ip.label.setPosition((short) 15, secondBoxTop);
        ip.label.setSize((short) 196, wrappedH);
        ip.label.setVisible(false);
        ip.label.setStyle(ip.panel.style);
        ip.suspend();
    }

    @Override
    public final BattleScreen2 createAction() {
        return new InfoPanel();
    }
}
