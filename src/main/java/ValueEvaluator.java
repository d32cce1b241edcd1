/**
 * Computes the width of a character's glyph in a frame; first and last mark its place in the run.
 */
public abstract class ValueEvaluator
{
    public abstract int evaluate(final SpriteFrame frame, final byte character, final boolean first, final boolean last, final boolean adjust);
}
