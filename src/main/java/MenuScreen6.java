/**
 * While this form is shown, entry 23 of getExArray is off; layoutAll turns it back on.
 */
public final class MenuScreen6 extends Form
{
    public MenuScreen6(final int id) {
        super(id);
        this.initialize(id, 0, 0);
    }
    
    public final int getScreenId() {
        return 28;
    }
    
    public final void onShow() {
        ((GameScreen2)Compression.app.current).menu.send((byte)3, this.handle);
        super.onShow();
        RecordCache.getExArray()[23].deactivate();
    }
    
    public final void layoutAll() {
        super.layoutAll();
        RecordCache.getExArray()[23].activate();
    }
}
