/**
 * Shows a gauge whose two sprite markers, read from the resource asset in layoutAll, split a 145
 * pixel track at a percentage. setPercent needs those markers, so it must run only after
 * layoutAll. dispose drops the markers and resets the cached percent to -1, so the next layout
 * always repositions them.
 */
public final class GaugeScreen extends MenuScreen3 {
	private FrameSprite startMarker;
	private FrameSprite endMarker;
	private int percent = -1;

	public GaugeScreen() {
		super(425997);
		this.schedule(425997, 0, 0);
	}

	public final void dispose() {
		this.startMarker = this.endMarker = null;
		this.percent = -1;
		super.dispose();
	}

	public final boolean checkPermission(int key) {
		boolean handled = false;
		// Keys 49 and 60 close the gauge only in phase 2; in other phases they go to the
		// superclass.
		if(this.phase == 2 && (key == 49 || key == 60)) {
			this.focusIndex = key;
			this.layoutBoxes();
			this.phase = 3;
			handled = true;
		}

		if(!handled) {
			handled = super.checkPermission(key);
		}

		return handled;
	}

	public final int getTypeId() {return 23;}
	// Places the markers for a value in percent of a 145 pixel track.
	public final void setPercent(int value) {
		// Example: 40 puts the start marker's right edge at 58 (145 * 40 / 100); the end marker
		// starts there and, below 100, is 87 wide.
		if(value == -1) {
			value = 0;
		}

		if(this.percent != value) {
			this.percent = value;
			this.startMarker.setPosition((short)(145 * this.percent / 100 - this.startMarker.width), this.startMarker.y);
			this.endMarker.setPosition((short)(this.startMarker.x + this.startMarker.width), this.endMarker.y);
			if(this.percent < 100) {
				this.endMarker.setSize((short)(145 - (this.startMarker.x + this.startMarker.width)), this.endMarker.height);
			}
		}
	}

	public final void layoutAll() {
		super.layoutAll();
		ObjectReader reader = this.resources.asset;
		this.startMarker = (FrameSprite)reader.nextValue(12);
		this.endMarker = (FrameSprite)reader.nextValue(13);
		// Because percent is -1 after construction or dispose, setting 0 always differs and places
		// both markers.
		this.setPercent(0);
	}

	public final int getItemAlign() {return 11;}
}
