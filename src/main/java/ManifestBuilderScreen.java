/**
 * On entry it links the MainMenuScreen action back to this screen, clears it, parents it to the
 * content, sends it a message read from a record and selects row 1. When the list then holds no
 * rows, it builds a wrapped info panel from three record strings and the application's
 * MIDlet-Version property, strips tags, renders it with three fonts and inserts it at row 0.
 * Finally the action is suspended and both sliders are set.
 */
public final class ManifestBuilderScreen extends ActorScene {
    public ManifestBuilderScreen() { super(16, 950301); }
    public final void onEnter() {
        super.onEnter();
        MainMenuScreen menu = (MainMenuScreen)currentAction;
        menu.dialog = this;
        menu.clearItems();
        menu.setParent(content);
        menu.onMessage(RecordCache.readRecordString(1146915, 2));
        menu.list.setSelected(1);
        // The info panel is added only when no rows exist, so it is never stacked on top of
        // existing rows.
        if (menu.list.count == 0) {
            CString text = new CString('\0');
            text.appendBytes(RecordCache.readRecordString(950301, 2).data);
            text.appendBytes(new CString("\n").data);
            text.appendBytes(RecordCache.readRecordString(950301, 3).data);
            CString dot = new CString(RecordCache.fromString("."));
            CString fmt1 = new CString((byte)1);
            fmt1.appendBytes(dot.data);
            fmt1.appendBytes(new CString((byte)35).data);
            fmt1.appendBytes(dot.data);
            fmt1.appendBytes(new CString().data);
            new CString(fmt1);
            text.appendBytes(new CString(new CString(RecordCache.getAppProperty(
                RecordCache.fromString("MIDlet-Version")))).data);
            text.appendBytes(new CString("\n").data);
            text.appendBytes(RecordCache.readRecordString(950301, 4).data);
            // Tags are stripped from the assembled text before it is laid out.
            CString stripped = RecordCache.stripTags(new CString(text));
            Cell panel = new Cell();
            TextMeasurer font = menu.loadFont(2);
            TextMeasurer font2 = menu.loadFont(7);
            // Font slots 0 and 1 share font 2 and slot 2 uses font 7.
            TextMeasurer[] fonts = new TextMeasurer[3];
            fonts[0] = font;
            fonts[1] = font;
            fonts[2] = font2;
            panel.setFonts(fonts, (short)3);
            panel.setWrap(true);
            // The panel is 30 units narrower than the menu panel; height 0 is passed before text
            // is set.
            panel.setSize((short)(menu.getPanelWidth() - 30), (short)0);
            if (panel.align != 0) {
                panel.align = 0;
                panel.invalidate();
            }
            panel.setText(new CString(stripped), true);
            RecordCache.insertAt(menu.list, panel, 0);
        }
        menu.suspend();

        leftSlider.setState(-1, 0);
        rightSlider.setState(0, -74);
    }

    public final BattleScreen2 createAction() {
        return new MainMenuScreen();
    }
}
