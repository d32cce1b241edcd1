/**
 * Keeps the layer and an IntHolder child list. isReady and begin must be supplied by subclasses.
 */
public abstract class AbstractScene extends Handler {
	public int layer;
	public int frame;
	public IntHolder childList;

	public AbstractScene(int layer, ObjectPool pool) {
		super(layer, pool);
		this.layer = layer;
		this.childList = new IntHolder();
	}

	public abstract boolean isReady();
	public abstract void begin();
}
