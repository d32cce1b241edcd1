/**
 * Decodes a bitmap from the stream of a loaded resource.
 */
public final class DownloadTask extends ResourceTask {

    private byte[] data;

    public DownloadTask(byte[] data, ObjectPool factory) {
        super(0x19, factory);
        this.data = data;
    }

    @Override
    public final void process() {
        if (!isDone()) {
            IntHolder stream = null;
            if (this.resource != null) {
                this.resource.begin();
                if (this.resource.isComplete()) {
                    stream = this.resource.childList;
                    stream.pos = 0;
                }
            }
            if (stream != null && this.data != null) {
                this.result = RecordCache.readBitmapWith(stream, this.data);
                super.release();
            }
        }
    }

    @Override
    public final void release() {
        super.release();
    }
}
