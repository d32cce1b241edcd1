/**
 * Generic object factory.
 */
public abstract class ObjectPool {

    // ─── Object Creation ────────────────────────────────────────────

    /**
     * Create a new instance of the specified type.
     * @param type Object type identifier
     * @param param Type-specific parameter
     * @return New object instance
     */
    public abstract AbstractScene createResource(int type, int param);

    /**
     * Dispose an object and clear its source reference.
     * @param obj Object to recycle
     */
    public void recycle(AbstractScene obj) {
        // Null is ignored. The object is ended before its owner is cleared.
        if (obj != null) {
            obj.end();
            obj.owner = null;
        }
    }
}
