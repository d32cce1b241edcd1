/**
 * Decodes a bitmap from the stream of a loaded resource.
 */
public final class DownloadTask extends ResourceTask {

    private byte[] data;

    /**
     * The type value 0x19 and the factory go to the base task, and data is kept for decoding
     * later.
     */
    public DownloadTask(byte[] data, ObjectPool factory) {
        super(0x19, factory);
        this.data = data;
    }

    @Override
    public final void begin() {
        // Decodes only once the resource is ready and data is set, so the task must be polled
        // repeatedly while the resource loads.
        if (!isReady()) {
            IntHolder stream = null;
            if (this.resource != null) {
                this.resource.begin();
                if (this.resource.isReady()) {
                    stream = this.resource.childList;
                    // Rewinds the stream so decoding starts at its beginning.
                    stream.position = 0;
                }
            }
            if (stream != null && this.data != null) {
                this.result = RecordCache.readBitmapWith(stream, this.data);
                super.end();
            }
        }
    }

    @Override
    public final void end() {
        super.end();
    }
}
