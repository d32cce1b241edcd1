/**
 * Task that stores the lifetime given at construction. Its isReady returns true unless a subclass
 * overrides it.
 */
public abstract class TimedActor extends Task {
    public int lifetime;

    public TimedActor(final int lifetime) {
        this.lifetime = lifetime;
    }

    public boolean isReady() {
        return true;
    }
}
