public abstract class Task extends Container {
	public int state;
	public int pollId;
	public boolean visible;

	public Task() {
		state = 0;
		pollId = -1;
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
		this.visible = visible;
	}

	/**
	 * The packed id always leads with getPriority(), so subclasses must return a stable priority
	 * before scheduling.
	 */
	public final void schedule(int first, int second, int third) {
		pollId = RecordCache.packInts(this.getPriority(), first, second, third);
	}

	public abstract int getPriority();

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

	public void onDrag(int x, int y) {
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
		this.setParent((Container)null);
		state = 4;
	}
}
