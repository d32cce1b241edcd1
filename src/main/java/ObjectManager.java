/**
 * Holds a pool of 20 task slots, grown by one when every slot holds a live task. The most recently
 * acquired task is moved toward the end.
 */
public final class ObjectManager {
	public Task[] entries = null;
	public int capacity;

	public ObjectManager() {
		this.entries = new Task[20];
		this.capacity = 20;

		for(int index = 0; index < this.capacity; ++index) {
			this.entries[index] = null;
		}
	}

	/**
	 * Builds a key from all four arguments, so a task is reused only when type, id, param and
	 * extra all match. A matching finished task is revived with state 5; one in state 0 or 1 is
	 * made visible again; a match in any other state is not reused and a new task is created.
	 */
	public final Task acquire(int type, int id, int param, int extra) {
		int key = RecordCache.packInts(type, id, param, extra);
		int slot = -1;

		// Reuse a live task with the same key, moving it to the end.
		for(int index = 0; index < this.capacity; ++index) {
			if(this.entries[index] != null && key == this.entries[index].poolKey) {
				if(this.entries[index].isFinished()) {
					int moved = this.shiftDown(index);
					Task task = this.entries[moved];
					task.state = 5;
					task.visible = true;
					return this.entries[moved];
				}

				if(this.entries[index].state == 0 || this.entries[index].state == 1) {
					int moved = this.shiftDown(index);
					this.entries[moved].setVisible(true);
					return this.entries[moved];
				}
			}
		}

		// The first empty slot wins.
		for(int index = 0; index < this.capacity; ++index) {
			if(this.entries[index] == null) {
				slot = index;
				break;
			}
		}

		// No free slot: evict the first finished or disposed task.
		if(slot == -1) {
			for(int index = 0; index < this.capacity; ++index) {
				if(this.entries[index].isFinished() || this.entries[index].isDisposable()) {
					this.entries[index].dispose();
					this.entries[index] = null;
					this.entries[index] = null;
					int last = index;

					// Later non-null entries slide down one place, and the slot after the last
					// moved one becomes the new task's slot.
					for(; index < this.capacity - 1; ++index) {
						if(this.entries[index + 1] != null) {
							last = index + 1;
							this.entries[index] = this.entries[index + 1];
						}
					}

					this.entries[last] = null;
					slot = last;
					break;
				}
			}
		}

		// Every task is still live: the pool grows by one slot for the new task.
		if(slot == -1) {
			Task[] grown = new Task[this.capacity + 1];
			System.arraycopy(this.entries, 0, grown, 0, this.capacity);
			this.entries = grown;
			// Example: with capacity 20 the array grows to 21 and the new task goes in slot 20.
			slot = this.capacity++;
		}

		// A type with no case here leaves the slot empty, so null is returned.
		switch(type) {
			case 0:
				this.entries[slot] = new DialogBox(id);
				break;
			case 1:
				this.entries[slot] = new Overlay(id);
				break;
			case 2:
				this.entries[slot] = new MessageScreen(id);
				break;
			case 3:
				this.entries[slot] = new MenuScreen7(id);
				break;
			case 4:
				this.entries[slot] = new MenuScreen2(id);
				break;
			case 5:
				this.entries[slot] = new SimpleView(id);
				break;
			case 6:
				this.entries[slot] = new ToolbarPanel(id);
				break;
			case 7:
				this.entries[slot] = new StageScreen(id);
				break;
			case 8:
				this.entries[slot] = new PagedListView(id);
				break;
			case 9:
				this.entries[slot] = new ValueScreen(id, (short)param);
				break;
			case 10:
				this.entries[slot] = new AnimatedScreen(id);
				break;
			case 14:
				this.entries[slot] = new ChoiceScreen(id);
				break;
			case 16:
				this.entries[slot] = new CountdownActor(id);
				break;
			case 17:
				this.entries[slot] = new CountdownSprite(id);
				break;
			case 20:
				this.entries[slot] = new SettingsScreen(id);
				break;
			case 22:
				this.entries[slot] = new GameScreen(id);
				break;
			case 25:
				this.entries[slot] = new MainScreen2(id);
				break;
			case 26:
				this.entries[slot] = new InfoScreen(id);
				break;
			case 27:
				this.entries[slot] = new CursorMenu(id);
				break;
			case 28:
				this.entries[slot] = new MenuScreen6(id);
				break;
			case 29:
				this.entries[slot] = new MenuScreen3(id);
				break;
			case 32:
				this.entries[slot] = new SlotMenu2(id);
				break;
			case 33:
				this.entries[slot] = new ListScreen2(id, param, extra);
				break;
			case 34:
				this.entries[slot] = new BattleUnit(id);
				break;
			case 35:
				this.entries[slot] = new TextArea(id);
				break;
			case 36:
				this.entries[slot] = new PuzzleStage();
				break;
			case 37:
				this.entries[slot] = new MatchGame();
				break;
			default:
				break;
		}
		return this.entries[slot];
	}

	/**
	 * Applies the flag to every occupied slot and skips empty ones.
	 */
	public final void updateAll(boolean visible) {
		int index = 0;

		while(true) {
			if(index >= this.capacity) {
				return;
			}

			if(this.entries[index] != null) {
				this.entries[index].setVisible(visible);
			}

			++index;
		}
	}

	/**
	 * Returns the first running task, in slot order, whose type id matches, or null if there is
	 * none.
	 */
	public final Task findActive(int typeId) {
		int index = 0;

		while(true) {
			if(index >= this.capacity) {
				return null;
			}

			if(this.entries[index] != null && this.entries[index].isRunning() && this.entries[index].getTypeId() == typeId) {
				return this.entries[index];
			}

			++index;
		}
	}

	/**
	 * Slides occupied entries down over empty slots, keeping their order, then clears the tail.
	 * Example: A, null, B, C becomes A, B, C, null.
	 */
	public final void compact() {
		int free = -1;
		int index = 0;

		while(true) {
			if(index < this.capacity) {
				if(this.entries[index] == null) {
					if(free < 0) {
						free = index;
					}
				} else if(free >= 0) {
					this.entries[free++] = this.entries[index];
				}

				++index;
			} else {
				if(free > 0) {
					index = free;

					while(index < this.capacity) {
						this.entries[index] = null;
						++index;
					}
				}

				return;
			}
		}
	}

	/**
	 * Moves the entry at start behind the following entries and returns its new index. Example: A,
	 * B, C, null with start 0 becomes B, C, A, null and returns 2.
	 */
	private int shiftDown(int start) {
		Task moved = this.entries[start];
		int last = start;

		while(start < this.capacity - 1) {
			if(this.entries[start + 1] != null) {
				last = start + 1;
				this.entries[start] = this.entries[start + 1];
			}
			++start;
		}

		this.entries[last] = moved;
		return last;
	}
}
