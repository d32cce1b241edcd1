/**
 * Groups three asset handles, with no behaviour of its own.
 */
public final class FrameSet {
    public AssetHandle primary, secondary, tertiary;
}
