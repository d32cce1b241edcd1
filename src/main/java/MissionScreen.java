/**
 * Runs a timed mini-game inside the battle. state goes from 0 through 1, where it waits to start,
 * and 2, where it forwards ticks, to 3 when it is finished. Once the battle reaches phase 1 and
 * the sound has loaded, onTick gives the mission its level count, maximum score and time limit,
 * attaches it to the battle, and sends command 5. complete and release tear the mission down. They
 * restore or clear the labels and animations, free the sound and unregister.
 */
public final class MissionScreen extends Listener {
	public int state;
	public GameScreen3 mission;
	public Label[] slots = null;
	public Animation[] items = null;
	public AssetHandle sound;
	public int timeLimit;
	public int levelCount;
	public int maxScore;
	public int count;
	public int itemCount;
	public int index;
	public boolean loaded = true;

	public MissionScreen() {
		this.state = 0;
	}

	public final void onTick(int time, int delta) {
		BattleScreen battle = ((GameScreen2)Compression.app.canvasState).session.battle;
		// Until both conditions hold, each tick simply checks again.
		if (this.state == 1) {
			if (battle.phase == 1 && this.sound.isLoaded()) {
				int limit = this.timeLimit;
				GameScreen3 game;
				(game = this.mission).levelIndex = 0;
				game.levelCount = this.levelCount;
				game.board.maxScore = this.maxScore;
				// timeLimit is in seconds, and the controller takes milliseconds, so 30 becomes
				// 30000.
				game.controller.duration = limit * 1000;
				game.playMode = ((GameScreen2)Compression.app.canvasState).settings.playMode;
				this.unregister();
				this.mission.setParent(battle.unitA);
				((GameScreen2)Compression.app.canvasState).session.handleCommand((byte)5, -1);
			}
		} else if (this.state == 2 && battle.phase == 1 && this.mission != null) {
			this.mission.onTick(time, delta);
		}

	}

	public final void complete(int result) {
		// Teardown runs only when the view pool holds an object with id 36 or 37; otherwise only the
		// state changes.
		if (((GameScreen2)Compression.app.canvasState).viewPool.findActive(36) != null || ((GameScreen2)Compression.app.canvasState).viewPool.findActive(37) != null) {
			this.mission.cleanup();
			this.mission.finish();
			this.mission = null;
			BattleScreen battle = ((GameScreen2)Compression.app.canvasState).session.battle;
			battle.panel.activeView = null;
			battle.panel.pendingView = null;
			battle.panel.savedKey = -1;
			battle.panel.busy = false;
			battle.leftSlider.setState(4, -1);
			battle.rightSlider.setState(2, -22);
			((GameScreen2)Compression.app.canvasState).session.handleCommand((byte)5, result);
			this.slots = null;
			this.items = null;
			this.count = 0;
			this.itemCount = 0;
		}

		// Unregistering and setting state 3 happen even when no teardown ran.
		this.unregister();
		this.state = 3;
		RecordCache.getAnimators()[23].stop();
	}

	public final void release() {
		if (this.mission != null) {
			// The level arrays are handed back to the game only when loaded is false. The game's
			// type id picks which field gets them.
			if (this.mission.getTypeId() == 36) {
				if (!this.loaded) {
					((PuzzleStage)this.mission).levels = this.slots;
				}
			}

			if (this.mission.getTypeId() == 37) {
				if (!this.loaded) {
					((MatchGame)this.mission).levels = this.items;
				}
			}

			// A release with a live mission ends through complete with result -1.
			this.complete(-1);
		} else {
			// With no mission, the labels are emptied and unlinked one by one, up to count, and
			// then the arrays are dropped.
			if (this.slots != null) {
				for(int i = 0; i < this.count; ++i) {
					if (this.slots[i] != null) {
						Label label;
						if ((label = this.slots[i]).clue != null) {
							label.clue = null;
						}

						if (label.text != null) {
							label.text = null;
						}

						this.slots[i] = null;
					}
				}

				this.slots = null;
			}

			if (this.items != null) {
				for(int i = 0; i < this.itemCount; ++i) {
					this.items[i] = null;
				}

				this.items = null;
			}
		}

		// The sound holder is released only if it finished loading.
		if (this.sound != null && this.sound.isLoaded()) {
			RecordCache.releaseHolder(this.sound);
		}

		this.unregister();
	}
}
