/**
 * Handler that decodes an image from a pooled archive entry: resource is the entry until the
 * image is built, result the decoded image.
 */
public abstract class ResourceTask extends Handler {
    public AbstractScene resource;
    public Sprite result;

    public ResourceTask(int id, ObjectPool pool) {
        super(id, pool);
        this.result = null;
        // The entry is requested at construction. Until a subclass sets result, isReady() is
        // false.
        this.resource = pool.createResource(0, id);
    }

    public boolean isReady() {
        return this.result != null;
    }

    /** Gives the entry back to its pool; the decoded image is kept. */
    public void end() {
        if (this.resource != null) {
            this.resource.owner.recycle(this.resource);
            this.resource = null;
        }
    }
}
