/**
 * Keeps the entry index and an IntHolder child list. isReady and begin must be supplied by subclasses.
 */
public abstract class AbstractScene extends Handler {
	public int entry;
	public int expectedLength;
	public IntHolder childList;

	public AbstractScene(int entry, ObjectPool pool) {
		super(entry, pool);
		this.entry = entry;
		this.childList = new IntHolder();
	}

	public abstract boolean isReady();
	public abstract void begin();
}
