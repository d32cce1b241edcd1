/*
 * Holds the shared scene, audio objects, a stage number and a pending Vector that grows in steps
 * of 32.
 */
import java.util.Vector;

public final class ScreenState {
    public GameScene canvasState;
    public ConfigInitializer cheats;
    public SoundBank soundBank;
    public int stage;
    public AudioController audio;
    public Vector pending = new Vector(0, 32);

}
