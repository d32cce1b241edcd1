/**
 * Status bar dialog (dialog index 8).
 */
public final class StatusBar extends LabelWidget {
    
    private Background backdrop;

    public StatusBar() {
        super(0x08, -0x3d, -0x3e, 10);
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        // Black background over the first child of the content
        Container panel = (Container) content.getChild(0);
        this.backdrop = new Background(panel);
        short[] bounds = RecordCache.makeShortArray4(panel.x, panel.y, panel.width, panel.height);
        this.backdrop.setBounds(bounds);
        this.backdrop.setColor(RecordCache.makeShortArray3(0, 0, 0));
    }

    @Override
    public final void onLeave() {
        // The backdrop is detached before the base teardown. The null check covers a leave without
        // a matching enter.
        if (this.backdrop != null) {
            this.backdrop.setParent((Container) null);
            this.backdrop = null;
        }
        super.onLeave();
    }

    @Override
    public final void syncCursor() {
        // Fixes index at -0x49 and sends it to the right slider with state 0.
        this.index = -0x49;
        rightSlider.setState(0, this.index);
    }

    @Override
    public final boolean isKeyBound(int keyCode) {
        boolean inSet = ((GameScreen2) Compression.app.canvasState).inputs.dispatchCommand(keyCode);
        // For keys -0x3d and -0x3e, the same values passed to the base constructor, command -0x57
        // is dispatched as well. Only that second result is returned.
        if (keyCode == -0x3d || keyCode == -0x3e) {
            inSet = ((GameScreen2) Compression.app.canvasState).inputs.dispatchCommand(-0x57);
        }
        return inSet;
    }
}
