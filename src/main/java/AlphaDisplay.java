/**
 * Animator subclass whose play only passes the delta to the inherited play.
 */
public final class AlphaDisplay extends Animator
{
    public final void play(int delta)
    {
        super.play(delta);
    }
}
