/**
 * Game settings kept in save record 0: the text speed and the tutorial/play mode (0..2 each, set
 * from the options screen) and the two "tutorial done" flags of the mini-games.
 */
public final class MapState {
    /** Typewriter speed of the dialog text: 0, 1 or 2 (20, 40 or 100 characters per second). */
    public int textSpeed;
    /** Mini-game play mode: 0 tutorial once, 1 always show the tutorial, 2 skip it. */
    public int playMode;
    /** The word-puzzle tutorial has been shown. */
    public boolean tutorialShown;
    /** The match-game tutorial has been shown. */
    public boolean tutorialSeen;
}
