/**
 * The statically held asset tables: the shared UI skin (border frames, arrows, button and
 * panel templates) and the unit sheet (unit sprites, palettes, coordinate tables, menu arrows).
 */
public final class Assets {
    /** Asset id of the UI skin (k = 3 in the id pattern k << 15 | k). */
    public static final int SKIN_ID = 98307;

    /** Asset id of the unit sheet (k = 4). */
    public static final int SHEET_ID = 131076;

    public static ObjectReader assets;

    public static ObjectReader reader;

    /**
     * Starts loading both tables and the busy overlay; their entries fill in as the loader
     * resolves them, before any screen or episode uses them.
     */
    public static void load() {
        SpriteCache loader = Compression.getPanel();
        // Only the readers are kept, not the handles; their entries may still be filling in when
        // load returns.
        assets = loader.load(SKIN_ID, (short) 11, 0).asset;
        reader = loader.load(SHEET_ID, (short) 11, 0).asset;
        // This is called to start the busy overlay; the returned handler is not used.
        RecordCache.getToggleHandler();
    }
}
