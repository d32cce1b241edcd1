public class Listener
{
    public void onTick(int elapsed, int delta)
    {
    }

    public void onEvent(int keyCode, boolean wasPressed, ShapeState state)
    {
    }

    public final void register() {
        Compression.app.currentScreen.listeners.register(this);
    }

    public void onDraw(ObjectReader reader)
    {
    }

}
