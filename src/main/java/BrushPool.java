/**
 * Pool of active sound players.
 */
public final class BrushPool {

    public SoundPlayer2[] pool;
    public int[] ages;
    public int count;

    public BrushPool() {
        this.pool = new SoundPlayer2[Compression.poolSize];
        this.ages = new int[Compression.poolSize];
    }

    /**
     * Remove a specific sound player from the pool.
     * @param player The sound player to remove
     */
    public final void remove(SoundPlayer2 player) {
        RecordCache.enterLock();
        // Runs under the cache lock and clears only the first slot holding this player. An absent
        // player leaves the pool unchanged.
        for (int i = 0; i < Compression.poolSize; i++) {
            if (pool[i] == player) {
                pool[i] = null;
                break;
            }
        }
        RecordCache.exitLock();
    }
}
