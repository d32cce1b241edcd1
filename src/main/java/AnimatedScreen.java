public class AnimatedScreen extends MenuScreen7 {
	/**
	 * -1 means no timeout key, so sendCommand uses the selected key.
	 */
	private short timeoutKey = -1;
	private boolean timedOut;
	public boolean ready;
	public CountdownTimer countdown;

	public AnimatedScreen(int id) {
		super(id);
		this.schedule(id, 0, 0);
	}

	public final boolean isReady() {
		return super.isReady() && this.ready;
	}

	public final void closeMenu() {
		this.timedOut = false;
		this.ready = false;
		this.timeoutKey = -1;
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
		if (this.countdown != null) {
			this.countdown.onRestart();
			this.countdown.setVisible(false);
			this.countdown.onExit();
			this.countdown = null;
		}

	}

	public void setActive() {
		super.setActive();
		if (this.countdown != null && !this.countdown.visible) {
			this.countdown.setVisible(true);
			// Bottom-aligns the countdown in the box below the top slot.
			short top = (short)(this.getTopSlot().getBottom(1) + (this.frameGroup.height - this.countdown.height));
			// Centres the countdown in a 111-wide column starting at 98; width 51 gives x = 128.
			this.countdown.setPosition((short)(98 + (111 - this.countdown.width)/2), top);
			this.countdown.startCountdown();
		}

	}

	public void layoutAll() {
		super.layoutAll();
		if (this.countdown != null) {
			this.countdown.onEnter();
			this.countdown.setParent(this);
			this.countdown.setVisible(false);
		}

		// Exactly one stop() follows in sendCommand or MissionScreen.complete.
		RecordCache.getAnimators()[23].play(0);
	}

	public void sendCommand() {
		short command;
		// After the countdown finishes, the timeout key replaces the selected key as the command.
		if (this.timedOut && this.timeoutKey != -1) {
			command = this.timeoutKey;
		} else {
			command = this.keys[this.selected];
		}

		((GameScreen2)Compression.app.canvasState).session.handleCommand((byte)3, command);
		RecordCache.getAnimators()[23].stop();
	}

	public final void attachCountdown(int duration, short key) {
		// A zero or negative duration adds no countdown but still stores the key.
		if (duration > 0) {
			this.countdown = new CountdownTimer();
			this.countdown.duration = duration;
		}

		this.timeoutKey = key;
	}

	public void onTick(int time, int delta) {
		// In phase 2, the finished countdown moves to phase 3; the countdown pauses while the
		// battle screen is busy and resumes once it is not.
		if (this.phase == 2) {
			if (this.countdown != null && this.countdown.isFinished()) {
				this.timedOut = true;
				this.clearItems();
				this.layoutBoxes();
				this.phase = 3;
			}

			if (this.countdown != null && ((GameScreen2)Compression.app.canvasState).session.battle.busy && this.countdown.running) {
				this.countdown.onRestart();
			}

			if (this.countdown != null && !((GameScreen2)Compression.app.canvasState).session.battle.busy && !this.countdown.running) {
				this.countdown.startCountdown();
			}
		}

		super.onTick(time, delta);
	}

	public void dispose() {
		// The countdown is detached before the base dispose runs.
		this.unregister();
		if (this.countdown != null) {
			this.countdown.setParent((Container)null);
			this.countdown.onExit();
			this.countdown = null;
		}

		super.dispose();
	}
}
