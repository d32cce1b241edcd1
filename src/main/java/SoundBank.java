/** Application-wide sound bank slot of the app state (ScreenState.soundBank); no member is used. */
public final class SoundBank {
}
