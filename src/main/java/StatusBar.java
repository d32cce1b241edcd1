/**
 * Status bar dialog (dialog index 8).
 */
public final class StatusBar extends LabelWidget {
    
    private Background label2;

    public StatusBar() {
        super(0x08, -0x3d, -0x3e, 10);
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        // Black background over the first child of the content
        Container panel = (Container) content.getChild(0);
        this.label2 = new Background(panel);
        RectF rf = RecordCache.packInts(panel.x, panel.y, panel.width, panel.height);
        this.label2.setBounds(rf);
        this.label2.setColor(RecordCache.makeShortArray3(0, 0, 0));
    }

    @Override
    public final void onLeave() {
        if (this.label2 != null) {
            this.label2.attach((Container) null);
            this.label2 = null;
        }
        super.onLeave();
    }

    @Override
    public final void syncCursor() {
        this.index = -0x49;
        rightSlider.setAction(0, this.index);
    }

    @Override
    public final boolean isKeyBound(int keyCode) {
        boolean inSet = ((GameScreen2) Compression.app.current).inputs.isCurrentCommand(keyCode);
        if (keyCode == -0x3d || keyCode == -0x3e) {
            inSet = ((GameScreen2) Compression.app.current).inputs.isCurrentCommand(-0x57);
        }
        return inSet;
    }
}
