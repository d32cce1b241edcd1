/**
 * Computes an int from a frame using type and three flags.
 */
public abstract class ValueEvaluator
{
    public abstract int evaluate(final SpriteFrame frame, final byte type, final boolean horizontal, final boolean vertical, final boolean enabled);
}
