/**
 * Runs a two-step load. start clears the cache and runs a BufferedReadTask that fills a buffer of
 * sizes[0] bytes from the HTTP source. nextStep then parses the buffer into TextSpan entries,
 * sorts the cache by key and sets state 1. A short read or an out-of-range count sets state 2
 * instead. onFail keeps the failed subtask's status, turning 0 and 1 into 8.
 */
public final class ResourceLoader3 extends BaseState {

	private HttpTask source;
	private SortedItemList cache;

	private int expectedSize;
	private int status;
	private int step;

	private byte[] buffer;

	/**
	 * The buffer is sized from sizes[0] up front, and the read must fill it exactly.
	 */
	public ResourceLoader3(SortedItemList cache, HttpTask source, int[] sizes) {
		this.source = source;
		this.cache = cache;

		step = -1;
		status = 0;
		expectedSize = sizes[0];
		buffer = new byte[expectedSize];
	}

	public final int getProgress() {
		if (isSucceeded()) {
			return 100;
		}

		// Progress comes from the read task only while it runs (step 1). Otherwise it is -1 until
		// the load succeeds, and 100 after that.
		if (step == 1) {
			return current.getProgress();
		}

		return -1;
	}

	public final void start() {
		super.start();

		state = 0;
		step = 0;

		cache.clear();

		BaseTask task = nextStep();
		current = task;
		current.start();
	}

	public final BaseTask nextStep() {
		BaseTask task = null;

		switch (step) {
		case 0:
			task = new BufferedReadTask(source, buffer, expectedSize);
			step = 1;

			break;
		case 1:
			// A short read fails with state 2; otherwise the buffer holds an entry count followed
			// by that many entries.
			int size = ((BufferedReadTask) current).position;

			if (size != expectedSize) {
				state = 2;
				step = -1;
			} else {
				IntHolder holder = new IntHolder();
				RecordCache.setStream(buffer, holder);

				SortedItemList cache = this.cache;
				cache.clear();

				int count = RecordCache.readInt(holder);

				// The count is bounded by the buffer size before any capacity is reserved. With
				// expectedSize 512, a count of -1 or 600 fails the load.
				if (count < 0 || count > expectedSize) {
					state = 2;
					step = -1;
					break;
				}

				cache.items.ensureCapacity(count);

				for (int i = 0; i < count; i++) {
					cache.items.addElement(new TextSpan(holder));
				}

				cache.sortByKey();

				// release the finished read task
				current.release();
				current = null;

				// done
				state = 1;
				step = -1;
			}

			break;
		}

		return task;
	}

	public final void release() {
		super.release();

		if (buffer != null) {
			buffer = null;
		}
	}

	public final void cancel() {
		super.cancel();
		step = -1;
	}

	public final void onFail() {
		super.onFail();

		if (current != null) {
			status = current.getStatus();

			if (status == 1 || status == 0) {
				status = 8;
			}
		}
	}

	public final int getStatus() {
		return status;
	}

}
