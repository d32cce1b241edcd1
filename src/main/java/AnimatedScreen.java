public class AnimatedScreen extends MenuScreen7 {
	/**
	 * -1 means no saved frame, so sendCommand uses the selected key.
	 */
	private short savedFrame = -1;
	private boolean spriteDone;
	public boolean ready;
	public CountdownTimer sprite;

	public AnimatedScreen(int id) {
		super(id);
		this.schedule(id, 0, 0);
	}

	public final boolean isReady() {
		return super.isReady() && this.ready;
	}

	public final void closeMenu() {
		this.spriteDone = false;
		this.ready = false;
		this.savedFrame = -1;
		super.closeMenu();
	}

	public final void reset() {
		super.reset();
	}

	public int getTypeId() {
		return 10;
	}

	public void layoutBoxes() {
		super.layoutBoxes();
		if (this.sprite != null) {
			this.sprite.onRestart();
			this.sprite.setVisible(false);
			this.sprite.onExit();
			this.sprite = null;
		}

	}

	public void setActive() {
		super.setActive();
		if (this.sprite != null && !this.sprite.visible) {
			this.sprite.setVisible(true);
			// Bottom-aligns the sprite in the box below the top slot.
			short top = (short)(this.getTopSlot().getBottom(1) + (this.frameGroup.height - this.sprite.height));
			// Centres the sprite in a 111-wide column starting at 98; width 51 gives x = 128.
			this.sprite.setPosition((short)(98 + (111 - this.sprite.width)/2), top);
			this.sprite.startCountdown();
		}

	}

	public void layoutAll() {
		super.layoutAll();
		if (this.sprite != null) {
			this.sprite.onEnter();
			this.sprite.setParent(this);
			this.sprite.setVisible(false);
		}

		// Exactly one stop() follows in sendCommand or MissionScreen.complete.
		RecordCache.getAnimators()[23].play(0);
	}

	public void sendCommand() {
		short command;
		// After the sprite finishes, the saved frame replaces the selected key as the command.
		if (this.spriteDone && this.savedFrame != -1) {
			command = this.savedFrame;
		} else {
			command = this.keys[this.selected];
		}

		((GameScreen2)Compression.app.canvasState).session.handleCommand((byte)3, command);
		RecordCache.getAnimators()[23].stop();
	}

	public final void attachSprite(int duration, short frame) {
		// A zero or negative duration adds no sprite but still stores the frame.
		if (duration > 0) {
			this.sprite = new CountdownTimer();
			this.sprite.duration = duration;
		}

		this.savedFrame = frame;
	}

	public void onTick(int x, int y) {
		// In phase 2, the finished countdown moves to phase 3; the countdown pauses while the
		// battle screen is busy and resumes once it is not.
		if (this.phase == 2) {
			if (this.sprite != null && this.sprite.isFinished()) {
				this.spriteDone = true;
				this.clearItems();
				this.layoutBoxes();
				this.phase = 3;
			}

			if (this.sprite != null && ((GameScreen2)Compression.app.canvasState).session.battle.busy && this.sprite.running) {
				this.sprite.onRestart();
			}

			if (this.sprite != null && !((GameScreen2)Compression.app.canvasState).session.battle.busy && !this.sprite.running) {
				this.sprite.startCountdown();
			}
		}

		super.onTick(x, y);
	}

	public void dispose() {
		// The sprite is detached before the base dispose runs.
		this.register();
		if (this.sprite != null) {
			this.sprite.setParent((Container)null);
			this.sprite.onExit();
			this.sprite = null;
		}

		super.dispose();
	}
}
