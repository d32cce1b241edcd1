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
        rightSlider.setAction(0, -74);

        if (kind == 14) {
            leftSlider.setAction(4, 30);
            SortedItemList sl = ((GameScreen2) Compression.app.current).secondaryList;
            int i = sl.indexOfId(sl.selectedId);
            showItem((TextSpan) sl.items.elementAt(i), true);
        } else {
            SortedItemList l = ((GameScreen2) Compression.app.current).primaryList;
            int i = l.indexOfId(l.selectedId);
            showItem((TextSpan) l.items.elementAt(i), false);
        }
    }

    private void showItem(TextSpan item, boolean isModifiable) {
        InfoPanel ip = (InfoPanel) action;
        {
            Container view = content;
            ip.screen = this;
            ip.attach(view);
        }
        ip.setTitle(item.firstText);
        if (!ip.isMinimized()) {
            int range;
            if (isModifiable || !item.enabled) {
                range = 1;
            } else {
                range = 2;
            }
            ip.buttons.setCount(range);
            if (isModifiable) {
                ip.addButton(RecordCache.readRecordString(0x118023, 43), 30);
            } else {
                ip.addButton(RecordCache.readRecordString(0x118023, 11), -93);
                if (item.enabled) {
                    ip.addButton(RecordCache.readRecordString(0x118023, 12), 34);
                }
            }
        }

        CString cs = item.secondText;

        ip.icon = new Cell();
        ip.icon.setWrap(true);
        ip.icon.setLayout(ip.getLayout(2));
        ip.icon.setText(new CString(cs), true);
        ip.icon.setSize((short) 196, (short) 0);
        short secondBoxTop = (short) (24 + ip.header.height + 15);
        ip.icon.setPosition((short) 15, secondBoxTop);
        ip.icon.setStyle(ip.style);
        if (ip.icon.layer != 1) { ip.icon.layer = 1; ip.icon.invalidate(); }
        ip.icon.setVisible(false);
        ip.label = new ScrollEffect();
        ip.icon.addEffect(ip.label);
        ip.icon.setPosition((short) 0, (short) 0);

        // Height taken by the button rows below the text
        short buttonsHeight = (short) (ip.buttons.count
                * (short) (9 + ((LookupTable) RecordCache.getFont(0).fontMetrics).metrics[1] + 3));
        short secondBoxHeight = (short) (298 - (short) (24 + ip.header.height + 15) - buttonsHeight - 30 - 12);
        short wrappedH;
        if (secondBoxHeight < ip.icon.height) {
            byte rh = ((LookupTable) ip.icon.layout.fontMetrics).metrics[1];
            wrappedH = (short) (secondBoxHeight / rh * rh);
        } else {
            wrappedH = ip.icon.height;
        }
        ip.label.setPosition((short) 15, secondBoxTop);
        ip.label.setSize((short) 196, wrappedH);
        ip.label.setVisible(false);
        ip.label.setStyle(ip.style);
        ip.show();
    }

    @Override
    public final BattleScreen2 createAction() {
        return new InfoPanel();
    }
}
