/**
 * Empty tick, event and load hooks for subclasses to override; unregister removes the object from
 * the canvas state's queue.
 */
public class Listener
{
    public void onTick(int elapsed, int delta)
    {
    }

    public void onEvent(int keyCode, boolean wasPressed, ShapeState state)
    {
    }

    public final void unregister() {
        Compression.app.canvasState.queue.remove(this);
    }

    public void load(ObjectReader reader)
    {
    }

}
