public abstract class Task extends Container {
	public int state;
	public int poolKey;
	/** Blocks input to the screens below while shown. */
	public boolean modal;

	public Task() {
		state = 0;
		poolKey = -1;
		visible = true;
	}

	public void activate() {
		state = 1;
	}

	public void suspend() {
		state = 2;
	}

	public void reset() {
		state = 0;
	}

	public void dispose() {
		state = 6;
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	/**
	 * The packed id always leads with getTypeId(), so subclasses must return a stable type id
	 * before scheduling.
	 */
	public final void schedule(int first, int second, int third) {
		poolKey = RecordCache.packInts(this.getTypeId(), first, second, third);
	}

	public abstract int getTypeId();

	public abstract boolean isReady();

	/**
	 * State 4 is set only by finish(); dispose() uses 6, so a disposed task does not count as
	 * finished.
	 */
	public final boolean isFinished() {
		return state == 4;
	}

	/**
	 * Both 2 (set by suspend) and 3 count as running.
	 */
	public final boolean isRunning() {
		return state == 2 || state == 3;
	}

	public boolean isVisible() {
		return visible;
	}

	/** One loading step while the task is hidden; BaseView overrides it. */
	public void update() {
	}

	/** A disposed task may be dropped from the pool. */
	public boolean isDisposable() {
		return state == 6;
	}

	/** Frees what the task can rebuild after running out of memory. */
	public void freeMemory() {
	}

	public void onTick(int elapsed, int delta) {
	}

	/** Command hook (soft-key and option codes). */
	public boolean checkPermission(int command) {
		return false;
	}

	public boolean onKeyDown(int keyCode) {
		return false;
	}

	public boolean onKeyUp(int keyCode) {
		return false;
	}

	public boolean onDrop(Drag drag, int x, int y) {
		return false;
	}

	public boolean onScroll(int amount) {
		return false;
	}

	/**
	 * Detaches from the parent before marking finished.
	 */
	public void finish() {
		this.setParent(null);
		state = 4;
	}
}
