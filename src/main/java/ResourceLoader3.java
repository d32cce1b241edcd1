public final class ResourceLoader3 extends BaseState {

	private HttpTask reader;
	private SortedItemList cache;

	private int expectedSize;
	private int progress;
	private int state;

	private byte[] buffer;

	/**
	 * The buffer is sized from sizePtr[0] up front, and the read must fill it exactly.
	 */
	public ResourceLoader3(SortedItemList _cache, HttpTask w, int[] sizePtr) {
		reader = w;
		cache = _cache;

		state = -1;
		progress = 0;
		expectedSize = sizePtr[0];
		buffer = new byte[expectedSize];
	}

	public final int getProgress() {
		if (isComplete()) {
			return 100;
		}

		if (state == 0) {
			return subtask.getProgress();
		}

		return -1;
	}

	public final void start() {
		super.start();

		result = 0;
		state = 0;

		cache.clear();

		BaseTask task = step();
		subtask = task;
		subtask.start();
	}

	public final BaseTask step() {
		BaseTask task = null;

		switch (state) {
		case 0:
			task = new BufferedReadTask(reader, buffer, expectedSize);
			state = 1;

			break;
		case 1:
			// A short read fails with result 2; otherwise the buffer holds an entry count followed
			// by that many entries.
			int size = ((BufferedReadTask) subtask).position;

			if (size != expectedSize) {
				result = 2;
				state = -1;
			} else {
				IntHolder r = new IntHolder();
				RecordCache.setStream(buffer, r);

				SortedItemList cache = this.cache;
				cache.clear();

				int count = RecordCache.readInt(r);

				// The count is bounded by the buffer size to stop a corrupt header from allocating
				// huge capacity.
				if (count < 0 || count > expectedSize) {
					result = 2;
					state = -1;
					break;
				}

				cache.items.ensureCapacity(count);

				for (int i = 0; i < count; i++) {
					cache.items.addElement(new TextSpan(r));
				}

				// Entries are sorted by key once after loading, so readers can rely on key order.
				cache.sortByKey();

				// release the finished read task
				subtask.release();
				subtask = null;

				// done
				result = 1;
				state = -1;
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
		state = -1;
	}

	public final void updateStatus() {
		super.updateStatus();

		if (subtask != null) {
			progress = subtask.getStatus();

			// Subtask statuses 0 and 1 are both reported as 8.
			if (progress == 1 || progress == 0) {
				progress = 8;
			}
		}
	}

	public final int getStatus() {
		return progress;
	}

}
