/**
 * A dialog panel that can carry a SlotMenu2 and a BattleUnit and reveals them as its open
 * animation progresses. In phase 1 onTick shows the menu once progress passes 182 and slides it in
 * from its side, then places and shows the unit past 318, and in phase 3 it slides the menu back
 * out once no slide track is queued. slideMenu builds the slide as an Interpolator inside a List
 * queued on the canvas state. stopSlide halts and releases that list, and reset and dispose call
 * it first.
 */
public class DialogBox extends MenuScreen	{

	private short[] slideParams;
	private Interpolator slideTween;
	private List slideTrack;
	public SlotMenu2 menu;
	public boolean leftAligned;

	public BattleUnit unit;

	public boolean isReady() {
		// With no menu the result depends only on the base class; with a menu, the menu and any
		// attached unit must both be ready.
		boolean ready = this.menu == null || (this.menu.isReady() && (this.unit == null || this.unit.isReady()));
		return super.isReady() && ready;
	}

	public void dispose()	{

		this.stopSlide();
		super.dispose();
	}

	public void reset()	{
		// The slide track that slideMenu built around the current menu is removed before the menu
		// reference is dropped.
		this.stopSlide();
		this.menu = null;

		if(this.unit != null)	{
			BattleUnit current = this.unit;
			// The unit's state is cleared and its pending job is refreshed and dropped, then the
			// unit is unregistered and reset before the dialog lets go of it.
			current.clearState(current.state);
			Compression.refreshList(current.pendingJob);
			current.pendingJob = null;
			current.unregister();
			current.unregister();
			current.reset();
			this.unit = null;
		}

		this.leftAligned = false;
		super.reset();
	}

	public void onTick(int time, int delta)	{
		super.onTick(time, delta);
		int currentPhase = this.phase;
		if(currentPhase == 1)	{
			// The visible check makes the menu reveal and its slide happen once, not on every
			// later tick past 182.
			if(this.progress > 182 && this.menu != null && !this.menu.visible)	{
				this.menu.setVisible(true);
				this.slideMenu(0);
			}

			// Past 318 the unit is placed beside the menu and shown, and the return skips the rest
			// of the tick.
			if(this.progress > 318 && this.unit != null && !this.unit.visible)	{

				Container region = this.frameGroup;
				// Example: region.y 40 and a top-slot frame-1 top of 5 give top 24.
				short top = (short)(region.y + this.getTopSlot().getTop(1) - 21);

				this.unit.setSize((short)174, (short)33);
				BattleUnit current = this.unit;
				int right = region.x + region.width;
				short menuWidth = this.menu == null? 0: this.menu.width;
				// The unit, 174 wide, ends half a menu width left of the frame's right edge: right
				// 230 with a 60-wide menu gives left 230 - 30 - 174 = 26.
				short left = (short)(right - menuWidth / 2 - 174);
				ObjectReader reader = current.resources.asset;
				SpriteFrame laneFrames = current.selectFrameSet(current.lane);
				short baseFrameHeight = ((SpriteFrame)reader.nextValue(24)).coords[3];
				short laneHeight = laneFrames.coords[3];
				short laneTop = laneFrames.getTop(0);
				short shift = 0;
				// centre taller lane frames against the base frame
				if(baseFrameHeight < laneHeight)	{
					// Example: base height 20, lane height 30 and lane top 2 give shift 7, lifting
					// the taller lane frame to centre it.
					shift = (short)((laneHeight - baseFrameHeight) / 2 + laneTop);
				}

				current.setPosition(left, (short)(top - shift));
				this.unit.applyPlacement((byte)0);
				this.unit.setVisible(true);
				return;
			}

		} else if(currentPhase == 3 && this.progress < 318)	{

			// The exit slide starts only after the earlier slide track has left the canvas queue,
			// so it does not start on top of a running one.
			boolean animating = this.slideTrack != null && Compression.app.canvasState.queue.contains(this.slideTrack);

			if(!animating && this.menu != null)	{
				this.stopSlide();
				this.slideMenu(1);
			}

		}

	}

	public int getTypeId()	{
		return 0;
	}

	public final int getScrollLimit()	{
		// The 766 limit applies only in phase 3 with a unit attached; otherwise the limit is 318,
		// the point at which the unit appears.
		return this.phase != 3 || this.unit == null? 318: 766;
	}

	public void layoutAll()		{
		super.layoutAll();
		// Both children are hidden after layout so onTick can reveal them at its progress
		// thresholds.
		if (unit != null) { unit.setVisible(false); }
		if (menu != null) { menu.setVisible(false); }
	}

	public final void open()	{
		RecordCache.getStageView().handleCommand((byte)4, -1);
		this.setFocused(false);
	}

	public void sendCommand() { }

	public DialogBox(int id) {
		super(id);
		this.schedule(id, 0, 0);
	}

	public final void layoutItems()		{
		SpriteFrame frames = this.getTopSlot();
		short offset = 0;
		short lastWidth = 0;
		Container parent;
		(parent = this.titleGroup).setPosition(this.getPadding(), (short)0);

		// The title bar is three top-slot frames placed side by side, and the middle one is sized
		// so the bar spans the 230 panel width less twice the padding and the outer parts.
		for(int index = 0; index < 3; ++index)	{
			FrameSprite part = new FrameSprite();
			part.frame = frames;
			part.setFrame(part.frameIndex);
			part.setPosition(offset, (short)0);
			part.setFrame(index);
			if(index == 1)	{
				part.suspended = true;
				// Example: padding 0, a left part 12 wide and a frame-2 right value of 10 give a
				// middle width of 230 - 0 - 12 - 10 = 208.
				part.setSize((short)(230 - 2 * this.getPadding() - lastWidth - frames.getRight(2)), part.height);
			}

			part.setParent(parent);
			lastWidth = part.width;
			offset = (short)(part.width + offset);
		}

		// The group height comes from the third part's bottom edge, its y plus its height.
		parent.setSize(offset, (short)(parent.getChild(2).height + parent.getChild(2).y));
	}

	public final void attachChild(short speakerId, int selection)	{

		boolean inMenu = this.dialogStyle == 2 || this.dialogStyle == 1;
		boolean isLast = this.dialogStyle == 3;
		// Dialog styles 1, 2 and 3 take a menu from the view pool, and any other style leaves menu
		// unset.
		if(inMenu | isLast)	{
			this.menu = (SlotMenu2)((GameScreen2)Compression.app.canvasState).viewPool.acquire(32, speakerId, 0, 0);
			this.menu.setSelection(selection);
			this.menu.flipped = this.leftAligned;
			this.menu.setParent(this);
			this.menu.setVisible(true);
		}

	}

	public final SpriteFrame getBottomSlot()	{
		return (SpriteFrame)this.resources.asset.nextValue(0);
	}

	public SpriteFrame getTopSlot()	{
		return (SpriteFrame)this.resources.asset.nextValue(2);
	}

	public short getBottomMargin()	{
		return 7;
	}

	public short getPadding()		{
		return 0;
	}

	public short getTopMargin()	{
		return 28;
	}

	public final short getPanelWidth()	{
		return 230;
	}

	public short getOffsetY()	{
		// Puts the menu's bottom at the panel y plus the text area y plus font metric 1. This
		// reads menu.height, so a menu must be attached.
		return (short)(this.getPanelY() + this.textArea.y + ((LookupTable)this.loadFont(2).fontMetrics).metrics[1] - this.menu.height);
	}

	public final void close()	{

		if (menu != null) { menu.finish(); menu = null; }
		super.close();
	}

	public void setActive()			{

		super.setActive();

		// The running slide is stopped and rewound but not released, unlike stopSlide, so
		// slideTrack still refers to it.
		if(this.slideTrack != null)	{

			this.slideTrack.stop();
			List bar = this.slideTrack;
			bar.time = 0;
			bar.finished = true;
		}

		if(this.unit != null)	{

			BattleUnit current = this.unit;
			int direction = -1;
			// A targetLane of -1 means no pending move, so the current lane serves as the target.
			int target = current.targetLane != -1? current.targetLane: current.lane;

			// lanes from 4 upwards lie on the other side
			boolean targetBack = target >= 4;
			boolean currentBack = current.lane >= 4;
			// Direction is 4 when the move crosses between lanes below 4 and lanes 4 and up. It is
			// 2 when the lane must rise toward a target below 4 or fall toward one at 4 or more, 3
			// for the opposite case, and -1 with no move. Example: lane 1 to target 3 gives 2, and
			// lane 5 to target 2 gives 4.
			boolean crossed = targetBack != currentBack;

			if(crossed)
			{
				direction = 4;
			}
			else if (target >= 4 && current.lane > target || target >= 0 && target < 4 && current.lane < target)
			{
				direction = 2;
			}
			else if (target >= 4 && current.lane < target || target >= 0 && target < 4 && current.lane > target)
			{
				direction = 3;
			}

			if(current.compareLane() == 1)
			{
				((GameScreen2)Compression.app.canvasState).sound.playSound(7);
			}
			else if (current.compareLane() == -1)
			{
				((GameScreen2)Compression.app.canvasState).sound.playSound(6);
			}

			// Direction 2 is applied as a placement and returns. Directions 3 and 4 go through
			// applyState, after any queued job's duration is reset from the unit's state.
			if(direction == 2)
			{
				current.applyPlacement((byte)direction);
				return;
			}

			if(direction == 3 || direction == 4)
			{
				if(Compression.containsList(current.queuedJob))
				{
					current.queuedJob.duration = Compression.jobDuration(current.state);
				}

				current.applyState((byte)direction);
			}

		}

	}

	public void layoutBoxes() {

		if (unit != null) { unit.applyState((byte) 1); }

		super.layoutBoxes();

	}

	public void onMessage(CString message)		{
		Cell cell = this.panel;
		CString text = new CString(message);
		text.toUpperCase();
		TextMeasurer font = this.loadFont(0);
		short lineHeight = (short)(((LookupTable)font.fontMetrics).metrics[1] - 2 * ((LookupTable)font.fontMetrics).metrics[2]);
		// Left-aligned dialogs pass align 2 and others 0. The upper-cased text wraps at 200 with a
		// line height of metric 1 less twice metric 2.
		int align = this.leftAligned? 2: 0;
		RecordCache.configureScreen(cell, text, font, cell.style, true, (byte)align, (short)200, lineHeight);
		cell.setPosition((short)15, (short)7);
	}

	public short getMenuWidth()	{
		return this.menu == null? 0: this.menu.width;
	}

	public final boolean isEnabled() {
		return this.leftAligned;
	}

	public final int getFrameIndex()		{
		int index;

		switch (this.dialogStyle) {
			// Style 2 picks 18 and every other style 17, the same split getBackIndex makes with 15
			// and 14.
			case 2: { index = 18; break; }
			default: { index = 17; break; }
		}
		return index;
	}

	public final int getBackIndex()		{
		int index;

		switch (this.dialogStyle) {
			case 2: { index = 15; break; }
			default: { index = 14; break; }
		}
		return index;
	}

	private void slideMenu(int direction)		{

		Container region = this.frameGroup;

		short left = region.x;

		short shownX = (short)(this.leftAligned? left: left + region.width - this.menu.width);

		// off-screen start on the menu's own side
		short hiddenX = (short)(this.leftAligned? -(this.menu == null? 0: this.menu.width): this.width);

		int[] values = new int[2];
		this.slideParams = RecordCache.makeShortArray((short)2);
		this.slideParams[5] = 1;
		// Two keyframes are stored, start then end: direction 0 slides from hiddenX to shownX, and
		// any other direction goes the reverse way.
		values[0] = direction == 0? hiddenX: shownX;
		values[1] = this.getOffsetY();
		Compression.normalizeStore(0, 0, values, this.slideParams);
		values[0] = direction == 0? shownX: hiddenX;
		values[1] = this.getOffsetY();
		Compression.normalizeStore(1, 136, values, this.slideParams);
		this.slideTween = new Interpolator();
		ShapeState shape = this.slideTween;
		int index = shape.index;
		shape.setTarget(this.menu, index);
		this.slideTween.params = this.slideParams;
		shape = this.slideTween;
		shape.setTarget(shape.parent, 1);
		this.slideTrack = new List();
		this.slideTrack.add(this.slideTween);
		this.slideTrack.finished = false;
		// Adding the track to the canvas queue is what drives the slide, and onTick tests that
		// same queue to see whether it is still running.
		Compression.app.canvasState.queue.add(this.slideTrack);
	}

	public void stopSlide()			{
		if(this.slideTrack != null)	{
			// The track is stopped, rewound and released, and all three slide references are
			// dropped so a later slideMenu builds fresh ones.
			this.slideTrack.stop();
			List bar = this.slideTrack;
			bar.time = 0;
			bar.finished = true;
			this.slideTrack.release();
			if(this.slideParams != null)	{
				this.slideParams = null;
			}

			if(this.slideTween != null)	{
				this.slideTween = null;
			}

			this.slideTrack = null;
		}
	}
}
