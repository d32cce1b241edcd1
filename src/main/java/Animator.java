public class Animator {
    public int frame;
    public int[] frames;
    public int frameCount;
    public boolean running;

    public Animator() {
        this.frames = null;
        // frame starts at 26 until setFrames replaces it.
        this.frame = 26;
    }

    /**
     * Copies the first length entries, so array must hold at least that many. The first argument
     * is stored in frame.
     */
    public final void setFrames(final int soundId, final int[] array, final int length) {
        this.frame  = soundId;
        this.frames = new int[length];
        this.frameCount = length;

        for (int i = 0; i < length; i++) {
            this.frames[i] = array[i];
        }
    }

    public void play(final int mode) {
        this.running = true;
    }

    public void stop() {
        this.running = false;
    }

    public void onFinish() {
    }

    public void onReset() {
    }
}
