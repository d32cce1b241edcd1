public class Animator {
    public int id;
    public int[] keys;
    public int keyCount;
    public boolean running;

    public Animator() {
        this.keys = null;
        // id starts at 26 until setKeys replaces it.
        this.id = 26;
    }

    /**
     * Copies the first length entries, so array must hold at least that many. The first argument
     * is stored in id.
     */
    public final void setKeys(final int id, final int[] array, final int length) {
        this.id  = id;
        this.keys = new int[length];
        this.keyCount = length;

        for (int i = 0; i < length; i++) {
            this.keys[i] = array[i];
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
