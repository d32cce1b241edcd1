/**
 * App-wide set-up made once by the first scene (ScreenState.cheats). It builds the table of 26
 * cheats that RecordCache.getAnimators() returns and that KeySequence matches typed digits against:
 * 21 wins and 22 loses the running mission, 23 is the on-screen indicator, 24 skips dialogs.
 * The key sequences are not in the sources: each cheat is keyed by its two-digit index, typed
 * after holding '0' (key codes 17..26 are the digits 0..9).
 */
public final class ConfigInitializer {
    public Animator[] animators;

    public ConfigInitializer() {
        Animator[] table = new Animator[26];
        table[18] = new NoOpCallback();
        table[19] = new TickListener();
        table[20] = new OptionsScreen();
        table[21] = new GuardedHandler();
        table[22] = new PageRefresher();
        table[23] = new AlphaDisplay();
        table[24] = new Animator();
        int[] keys = new int[2];
        for (int i = 0; i < 26; i++) {
            // Indices with no cheat (0..17 and 25) get no keys.
            if (table[i] != null) {
                // Each key code is 17 plus the digit; index 21 gives keys {19, 18}, the digits 2
                // and 1.
                keys[0] = 17 + i / 10;
                keys[1] = 17 + i % 10;
                table[i].setKeys(i, keys, 2);
            }
        }
        this.animators = table;
    }
}
