/**
 * Cheat-code key recorder (GameScreen2.cheatKeys). Widget queues it when key '0' (code 17) goes
 * down; holding the key for HOLD_TIME ms starts recording, then Widget appends the typed digits
 * to keys and matches them against the cheats of RecordCache.getAnimators(). Recording ends by
 * clear(), after a match, on a wrong digit or after IDLE_TIME ms without a key.
 */
public final class KeySequence extends Listener {
    public static final int HOLD_TIME = 1000;
    public static final int IDLE_TIME = 3000;

    public boolean recording;
    public int idleTime;
    public int[] keys;
    public int length;
    public int startKey;
    public int timer;

    public KeySequence() {
        this.keys = new int[16];
    }

    public void onTick(int elapsed, int delta) {
        if (this.recording) {
            this.idleTime += delta;
            if (this.idleTime > IDLE_TIME) {
                clear();
            }
        } else if (this.startKey != 0) {
            this.timer += delta;
            // The hold time counts from when startKey is set; recording then starts with an empty
            // key buffer.
            if (this.timer >= HOLD_TIME) {
                this.recording = true;
                this.idleTime = 0;
                this.length = 0;
            }
        } else {
            // '0' was released before recording began.
            unregister();
        }
    }

    /** Forgets the typed keys, stops recording and leaves the tick queue. */
    public final void clear() {
        this.length = 0;
        this.recording = false;
        this.idleTime = 0;
        // timer is reset too, so the next press waits the full hold time again.
        this.timer = 0;
        unregister();
    }
}
