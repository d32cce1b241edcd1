import java.util.Vector;

/**
 * Input side of the script session: input queued while the battle screen loads, and the lock the
 * pause menu sets.
 */
public final class ScriptRunner {
    /**
     * Starts empty and grows eight elements at a time.
     */
    public Vector queue = new Vector(0, 8);
    public boolean locked;

    /**
     * Drops all queued input and lifts the pause lock.
     */
    public final void stop() {
        this.queue.removeAllElements();
        this.locked = false;
    }
}
