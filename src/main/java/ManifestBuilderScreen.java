public final class ManifestBuilderScreen extends ActorScene {
    public ManifestBuilderScreen() { super(16, 950301); }
    public final void onEnter() {
        super.onEnter();
        MainMenuScreen menu = (MainMenuScreen)screen;
        // Bind the menu to this scene's root before filling it.
        Container cell = root;
        menu.owner = this;
        menu.clear();
        menu.attach(cell);
        menu.setTitle(RecordCache.readRecordString(1146915, 2));
        menu.body.setPage(1);
        // The body text is built only once; a page that already has items is reused.
        if (menu.body.itemCount == 0) {
            CString text = new CString('\0');
            text.appendBytes(RecordCache.readRecordString(950301, 2).bytes);
            text.appendBytes(new CString("\n").bytes);
            text.appendBytes(RecordCache.readRecordString(950301, 3).bytes);
            CString text3 = new CString(RecordCache.toCString("."));
            CString fmt1 = new CString((byte)1);
            fmt1.appendBytes(text3.bytes);
            fmt1.appendBytes(new CString((byte)35).bytes);
            fmt1.appendBytes(text3.bytes);
            fmt1.appendBytes(new CString().bytes);
            // This result is discarded and never used.
            new CString(fmt1);
            // The text includes the MIDlet-Version application property.
            text.appendBytes(new CString(new CString(RecordCache.getAppProperty(
                RecordCache.toCString("MIDlet-Version")))).bytes);
            text.appendBytes(new CString("\n").bytes);
            text.appendBytes(RecordCache.readRecordString(950301, 4).bytes);
            CString text5 = RecordCache.stripTags(new CString(text));
            Cell panel = new Cell();
            TextMeasurer font = menu.getFont(2);
            TextMeasurer font2 = menu.getFont(7);
            // Fonts 0 and 1 share font 2, and font 2 uses font 7.
            TextMeasurer[] fonts = new TextMeasurer[3];
            fonts[0] = font;
            fonts[1] = font;
            fonts[2] = font2;
            panel.setFonts(fonts, (short)3);
            panel.setWrap(true);
            // The 30-pixel inset leaves a margin; height 0 lets the wrapped text set the height.
            panel.setSize((short)(menu.getWidth() - 30), (short)0);
            // Invalidate only when the alignment actually changes.
            if (panel.align != 0) {
                panel.align = 0;
                panel.invalidate();
            }
            panel.setText(new CString(text5), true);
            RecordCache.configureScreen(menu.body, panel, 0);
        }
        menu.refresh();

        leftCommand.set(-1, 0);
        rightCommand.set(0, -74);
    }

    public final AbstractScreen createAction() {
        return new MainMenuScreen();
    }
}
