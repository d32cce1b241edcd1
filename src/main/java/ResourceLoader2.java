/**
 * Builds a SpriteFrame from a pooled archive entry: int frameCount, frameCount x 8 big-endian
 * shorts of frame coords, then the bitmap. With a palette the bitmap is decoded with its bytes, so
 * the frame waits until the palette is loaded.
 */
public final class ResourceLoader2 extends Handler {
    public SpriteFrame data;
    private CachedResource palette;
    private AbstractScene reader;

    public ResourceLoader2(int id, CachedResource palette, ObjectPool pool) {
        super(id, pool);
        this.data = null;
        this.palette = palette;
        this.reader = pool.createResource(0, id);
    }

    public ResourceLoader2(int id, ObjectPool pool) {
        this(id, null, pool);
    }

    public final boolean isReady() {
        return this.data != null;
    }

    public final void begin() {
        if (!this.isReady() && this.reader != null) {
            // The reader is not started until the palette is loaded. Its bytes are needed to
            // decode the bitmap.
            if (this.palette != null && !this.palette.isReady()) {
                return;
            }

            this.reader.begin();
            if (this.reader.isReady()) {
                IntHolder stream = this.reader.childList;
                // The entry is always read from its start.
                stream.position = 0;
                // Each frame has eight shorts, so a count of 3 gives 24 coords.
                short[] coords = new short[RecordCache.readInt(stream) << 3];
                for (int i = 0; i < coords.length; ++i) {
                    coords[i] = Compression.readShort(stream);
                }

                SpriteFrame frame = new SpriteFrame();
                frame.coords = coords;
                if (this.palette != null) {
                    frame.sprite = RecordCache.readBitmapWith(stream, this.palette.data);
                } else {
                    frame.sprite = RecordCache.readBitmap(stream);
                }
                this.data = frame;
                // The entry goes back to its pool once the frame is built. Later begin() calls
                // return at once because isReady() is true.
                this.releaseReader();
            }
        }
    }

    /**
     * Afterwards both reader and data are null, so begin() cannot rebuild the frame.
     */
    public final void end() {
        this.releaseReader();
        this.data = null;
    }

    private void releaseReader() {
        if (this.reader != null) {
            this.reader.owner.recycle(this.reader);
            this.reader = null;
        }
    }
}
