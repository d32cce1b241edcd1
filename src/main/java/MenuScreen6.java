/**
 * Closing sends the chosen code to the script and stops animator 23; layoutAll starts it.
 */
public final class MenuScreen6 extends FormScreen
{
    public MenuScreen6(final int id) {
        super(id);
        this.schedule(id, 0, 0);
    }
    
    public final int getTypeId() {
        return 28;
    }
    
    public final void close() {
        ((GameScreen2)Compression.app.canvasState).session.handleCommand((byte)3, this.focusIndex);
        super.close();
        RecordCache.getAnimators()[23].stop();
    }
    
    public final void layoutAll() {
        super.layoutAll();
        RecordCache.getAnimators()[23].play(0);
    }
}
