/**
 * Shows two base sprites and a row of marker sprites inside a child container, and animates them
 * through interpolator jobs on the canvas queue. buildLayout reads frames and three keyframe
 * arrays from Assets.reader, creates or reuses the two base sprites, appends four hidden markers
 * and places the container using marker counts from lane and targetLane. applyState lights markers
 * under queuedJob, and applyPlacement slides the container under pendingJob. Both also queue the
 * unit itself, so onTick can detect a finished job, clear it and chain the next step, such as
 * state 4 becoming 5. The fields state, lane and targetLane drive every method, and -1 means
 * unset.
 */
public final class BattleUnit extends BaseView {
    private Container container;
    /**
     * Passed to Compression.mapDirection, whose result is used as a marker count and a position
     * multiplier. -1 until assigned.
     */
    public int lane;
    /**
     * -1 means no target. Several states and compareLane then fall back to lane alone.
     */
    public int targetLane;
    /**
     * For lanes 4 to 7, picks frame set 25 when true and 27 when false.
     */
    public boolean flipped;
    /**
     * When this is 2, buildLayout loads sprite data from entry 29 instead of 28.
     */
    public int mode;
    /**
     * Animation phase from 0 to 5, or -1 before any is applied. It decides which markers light,
     * which keyframes they use and what onTick chains next.
     */
    public byte state;
    /**
     * Container slide started by applyPlacement. onTick clears it when it finishes.
     */
    public List pendingJob;
    /**
     * Marker animation started by applyState. clearState clears it.
     */
    public List queuedJob;
    /**
     * Keyframe arrays read from entries 30, 31 and 32. States 0, 2 and 5 use the first, state 1
     * the second, and states 3 and 4 the third.
     */
    private short[][] slots;

    public BattleUnit(int id) {
        super(id);
        this.slots = new short[3][];
        this.container = new Container();
        this.lane = -1;
        this.targetLane = -1;
        this.mode = -1;
        this.state = -1;
        this.schedule(id, 0, 0);
        for (int k = 0; k < 3; ++k) {
            this.slots[k] = null;
        }
    }

    @Override
    public final void buildLayout() {
        super.buildLayout();
        final ObjectReader reader = Assets.reader;
        final SpriteFrame spriteFrame;
        final SpriteFrame baseFrame = spriteFrame = (SpriteFrame)reader.nextValue(24);
        final ResourceLoader decoder = (ResourceLoader)spriteFrame.sprite;
        // The decoder belongs to the sprite of the base frame, so both base sprites pick up the
        // loaded data.
        decoder.loadData(decoder.header, (byte[])reader.nextValue((this.mode == 2) ? 29 : 28));
        this.slots[0] = (short[])reader.nextValue(30);
        this.slots[1] = (short[])reader.nextValue(31);
        this.slots[2] = (short[])reader.nextValue(32);
        FrameSprite firstSprite;
        FrameSprite secondSprite;
        // On a rebuild the two base sprites are kept and every later child is detached. Index 2 is
        // taken each time because detaching shifts the later children down.
        if (this.container.getChildCount() != 0) {
            firstSprite = (FrameSprite)this.container.getChild(0);
            secondSprite = (FrameSprite)this.container.getChild(1);
            for (short count = this.container.getChildCount(), i = 2; i < count; ++i) {
                this.container.getChild(2).setParent((Container)null);
            }
        }
        else {
            // On the first build both sprites share baseFrame, showing frames 0 and 1.
            firstSprite = new FrameSprite();
            secondSprite = new FrameSprite();
            firstSprite.frame = baseFrame;
            firstSprite.setFrame(firstSprite.frameIndex);
            secondSprite.frame = baseFrame;
            secondSprite.setFrame(secondSprite.frameIndex);
            firstSprite.setFrame(0);
            secondSprite.setFrame(1);
            firstSprite.setParent(this.container);
            secondSprite.setParent(this.container);
        }
        this.laidOut = true;
        final SpriteFrame laneFrame = this.selectFrameSet(this.lane);
        final short right = baseFrame.getRight(0);
        final short bottom = baseFrame.getBottom(0);
        final short spriteHeight = baseFrame.coords[3];
        final short n4 = laneFrame.coords[4];
        final short markerWidth = laneFrame.coords[2];
        final short laneBottom = laneFrame.getBottom(0);
        final short top = laneFrame.getTop(0);
        final short laneHeight = laneFrame.coords[3];
        short height = laneBottom;
        // The container height is the larger of the sprite's bottom and the lane frame's bottom.
        if (bottom > laneBottom) {
            height = bottom;
        }
        // Centres the sprite on the lane frame's height when the sprite is shorter. For example, a
        // lane height of 20, a sprite height of 12 and a top of 3 give y = 8/2 + 3 = 7. Otherwise
        // y is 0.
        firstSprite.setPosition(firstSprite.x, (short)((spriteHeight < laneHeight) ? ((laneHeight - spriteHeight) / 2 + top) : 0));
        final short spriteWidth = firstSprite.width;
        // Four marker widths plus gaps, plus the sprite width. For example, a marker width of 6
        // and a sprite width of 10 give (8 << 2) + 10 + 2 = 44.
        final short referenceWidth = (short)((markerWidth + 2 << 2) + spriteWidth + 2);
        this.container.setSize(this.width, height);
        this.container.setParent(this);
        int dir = Compression.mapDirection(this.lane);
        SpriteFrame markerFrame = laneFrame;
        // With a target, the marker count and the markers' frame set come from targetLane instead
        // of lane.
        if (this.targetLane != -1) {
            dir = Compression.mapDirection(this.targetLane);
            markerFrame = this.selectFrameSet(this.targetLane);
        }
        // More markers shift the container further left. For example, with a reference width of
        // 44, a count of 3, a marker width of 6 and a right of 8, x = 56 - (24 + 8 + 2) = 22.
        this.container.setPosition((short)(referenceWidth + 12 - (dir * (markerWidth + 2) + right + 2)), (short)0);
        secondSprite.setPosition(spriteWidth, firstSprite.y);
        // The second sprite covers the rest of the unit's width to the right of the first, at the
        // same y and height.
        secondSprite.setSize((short)(this.width - spriteWidth), firstSprite.height);
        secondSprite.suspended = true;
        // Markers start just past the sprite, offset by coordinate 4, and are spaced markerWidth +
        // 2 apart. For example, a sprite width of 10, an offset of 1 and a marker width of 6 give
        // x = 11, 19, 27, 35.
        final short firstMarkerX = (short)(spriteWidth + 2 - n4);
        // Exactly four markers are appended as children 2 to 5, all hidden until applyState lights
        // them. getLayerAt counts them from 0.
        for (int i = 0; i < 4; ++i) {
            final FrameSprite marker = new FrameSprite();
            marker.frame = markerFrame;
            marker.setFrame(marker.frameIndex);
            marker.setFrame(1);
            marker.setParent(this.container);
            marker.setPosition((short)(firstMarkerX + i * (markerWidth + 2)), (short)0);
            marker.setVisible(false);
        }
    }

    @Override
    public final void dispose() {
        // Stops the marker job first, hiding the markers states 3 and 4 lit, and then drops the
        // slide job.
        this.clearState(this.state);
        Compression.refreshList(this.pendingJob);
        this.pendingJob = null;
        this.unregister();
        this.unregister();
        if (this.container != null) {
            // Always detaches child 0, because each detach shifts the remaining children down.
            for (short count = this.container.getChildCount(), i = 0; i < count; ++i) {
                this.container.getChild(0).setParent((Container)null);
            }
            this.container.setParent((Container)null);
            this.container = null;
        }
        super.dispose();
    }

    @Override
    public final void onTick(int time, int delta) {
        // The two flags mark finished slide and marker jobs. action 1 means applyState is called,
        // 2 means applyPlacement is called, and 0 means nothing is done.
        int pendingDone = 0;
        int queuedDone = 0;
        int action = 0;
        if (Compression.containsList(this.pendingJob)) {
            // The slide job's limit comes from RecordCache.jobDuration and the marker job's from
            // Compression.jobDuration, both keyed by the current state.
            final int limit = RecordCache.jobDuration(this.state);
            int finished;
            // A job counts as finished while still queued once its time exceeds the limit for the
            // current state; one that left the queue does not. A null job counts as finished.
            if (this.pendingJob != null && (this.pendingJob == null || !Compression.app.canvasState.queue.contains(this.pendingJob) || this.pendingJob.time <= limit)) {
                finished = 0;
            }
            else {
                finished = 1;
            }
            pendingDone = ((finished != 0) ? 1 : 0);
        }
        if (Compression.containsList(this.queuedJob)) {
            final int limit = Compression.jobDuration(this.state);
            int finished;
            if (this.queuedJob != null && (this.queuedJob == null || !Compression.app.canvasState.queue.contains(this.queuedJob) || this.queuedJob.time <= limit)) {
                finished = 0;
            }
            else {
                finished = 1;
            }
            queuedDone = ((finished != 0) ? 1 : 0);
        }
        // After a finished slide, states 0 and 2 go on to animate their markers. State 4 first
        // becomes 5.
        if (pendingDone != 0) {
            Compression.refreshList(this.pendingJob);
            this.pendingJob = null;
            this.unregister();
            if (this.state == 0 || this.state == 2) {
                action = 1;
            }
            else if (this.state == 4) {
                this.state = 5;
                action = 1;
            }
        }
        // After a finished marker job, states 1 and 3 go on to slide. State 4 slides only when the
        // lane and target counts differ, and otherwise becomes 5 and animates markers. When both
        // jobs finish in the same tick, the choice made here overrides the one above.
        if (queuedDone != 0) {
            this.clearState(this.state);
            if (this.state == 1 || this.state == 3) {
                action = 2;
            }
            else if (this.state == 4) {
                final int targetCount = Compression.mapDirection(this.targetLane);
                final int laneCount = Compression.mapDirection(this.lane);
                if (laneCount != targetCount) {
                    action = 2;
                }
                else {
                    this.state = 5;
                    action = 1;
                }
            }
        }
        // Uses the state as just updated, so a unit that moved from 4 to 5 runs the state 5
        // animation.
        if (action == 1) {
            this.applyState(this.state);
        }
        else if (action == 2) {
            this.applyPlacement(this.state);
        }
        super.onTick(time, delta);
    }

    @Override
    public final void draw(final Canvas2 canvas2) {
        super.draw(canvas2);
    }

    @Override
    public final int getTypeId() {
        return 34;
    }

    public final void applyState(final byte state) {
        // The old state is kept so clearState hides the markers that state lit before the new job
        // replaces it.
        final byte previous = this.state;
        this.state = state;
        final int targetCount = Compression.mapDirection(this.targetLane);
        final int laneCount = Compression.mapDirection(this.lane);
        // Any running marker job is stopped before a new list replaces it, hiding the markers of
        // the state that lit them.
        if (this.queuedJob != null) {
            this.clearState(previous);
        }
        this.queuedJob = new List();
        // Lights the first markers in order: the target count when a target exists, and otherwise
        // the lane count.
        if (state == 0) {
            int count = laneCount;
            if (this.targetLane != -1) {
                count = targetCount;
            }
            for (int i = 0; i < count; ++i) {
                final FrameSprite marker = this.getLayerAt(i);
                final Drag markerView = marker;
                final Interpolator interpolator = new Interpolator();
                markerView.setVisible(true);
                interpolator.setTarget(marker, interpolator.index);
                interpolator.setTarget(interpolator.parent, 7);
                interpolator.params = this.slots[0];
                this.queuedJob.add(interpolator);
            }
        }
        else if (state == 1) {
            for (int j = 0; j < laneCount; ++j) {
                final FrameSprite marker = this.getLayerAt(j);
                final Drag markerView = marker;
                final Interpolator interpolator = new Interpolator();
                markerView.setVisible(true);
                interpolator.setTarget(marker, interpolator.index);
                interpolator.setTarget(interpolator.parent, 7);
                interpolator.params = this.slots[1];
                this.queuedJob.add(interpolator);
            }
        }
        else if (state == 2) {
            // Lights only the markers beyond the target count, from the last one back. For
            // example, a lane count of 4 and a target count of 1 light markers 3, 2 and 1. When
            // the target count is not smaller, nothing is lit.
            final int count = laneCount - targetCount;
            for (int k = 0; k < count; ++k) {
                final Interpolator interpolator = new Interpolator();
                final Drag marker = this.getLayerAt(laneCount - k - 1);
                marker.setVisible(true);
                interpolator.setTarget(marker, interpolator.index);
                interpolator.setTarget(interpolator.parent, 7);
                interpolator.params = this.slots[0];
                this.queuedJob.add(interpolator);
            }
        }
        else if (state == 3) {
            // Lights the markers between the lane count and the target count, from the last one
            // back. For example, a target count of 4 and a lane count of 2 light markers 3 and 2.
            final int count = targetCount - laneCount;
            for (int l = 0; l < count; ++l) {
                final Interpolator interpolator = new Interpolator();
                final Drag marker = this.getLayerAt(targetCount - l - 1);
                marker.setVisible(true);
                interpolator.setTarget(marker, interpolator.index);
                interpolator.setTarget(interpolator.parent, 7);
                interpolator.params = this.slots[2];
                this.queuedJob.add(interpolator);
            }
        }
        else if (state == 4) {
            for (int i = 0; i < targetCount; ++i) {
                final Interpolator interpolator = new Interpolator();
                final Drag marker = this.getLayerAt(targetCount - i - 1);
                marker.setVisible(true);
                interpolator.setTarget(marker, interpolator.index);
                interpolator.setTarget(interpolator.parent, 7);
                interpolator.params = this.slots[2];
                this.queuedJob.add(interpolator);
            }
        }
        else if (state == 5) {
            // The markers are switched back to the lane's frame set before lighting, because
            // buildLayout gave them the target's set when a target existed.
            for (int i = 0; i < laneCount; ++i) {
                final Interpolator interpolator = new Interpolator();
                final FrameSprite marker = this.getLayerAt(laneCount - i - 1);
                marker.frame = this.selectFrameSet(this.lane);
                marker.setFrame(marker.frameIndex);
                marker.setVisible(true);
                interpolator.setTarget(marker, interpolator.index);
                interpolator.setTarget(interpolator.parent, 7);
                interpolator.params = this.slots[0];
                this.queuedJob.add(interpolator);
            }
        }
        // A state outside 0 to 5 still queues a job, with no interpolators in it.
        this.queuedJob.time = 0;
        Compression.app.canvasState.queue.add(this.queuedJob);
        // The finished flag is cleared after queueing the job. The unit is queued too so that
        // onTick sees completion.
        this.queuedJob.finished = false;
        Compression.app.canvasState.queue.add(this);
    }

    public final void applyPlacement(final byte state) {
        // fromCount and toCount are the marker counts at the start and end of the slide. State 0
        // grows from 0, state 1 shrinks to 0, and any other state goes from the target count to
        // the lane count.
        this.state = state;
        final int targetCount = Compression.mapDirection(this.targetLane);
        final int laneCount = Compression.mapDirection(this.lane);
        int fromCount = laneCount;
        int toCount = laneCount;
        if (state == 0) {
            fromCount = 0;
            if (this.targetLane == -1) {
                toCount = laneCount;
            }
            else {
                toCount = targetCount;
            }
        }
        else if (state == 1) {
            toCount = 0;
            fromCount = laneCount;
        }
        else {
            fromCount = targetCount;
            toCount = laneCount;
        }
        final int[] point = new int[2];
        final Drag box = this.container;
        final short markerWidth = this.selectFrameSet(this.lane).coords[2];
        // This mirrors buildLayout's reference width with a fixed sprite width of 10. For example,
        // a marker width of 6 gives 54, and baseX = 54 + 12 - 2 - 6 - 2 - 10 = 46.
        final short referenceWidth = (short)((markerWidth + 2 << 2) + 10 + 2);
        final short fullWidth = this.width;
        final short baseX = (short)(referenceWidth + 12 - 2 - markerWidth - 2 - 10);
        // A count of 0 places the container at x equal to the unit's full width.
        int fromX = fullWidth;
        if (fromCount != 0) {
            // For example, with baseX = 46, a count of 3 and a marker width of 6, the position is 46
            // - 2*8 = 30.
            fromX = (short)(baseX - (fromCount - 1) * (markerWidth + 2));
        }
        int toX = fullWidth;
        if (toCount != 0) {
            toX = (short)(baseX - (toCount - 1) * (markerWidth + 2));
        }
        int shortX = 0;
        // The middle keyframes stop 10% short of the far position. For example, toX = 30 gives 30
        // - 30*10/100 = 27. For states other than 0 and 1, shortX stays 0.
        if (this.state == 0) {
            shortX = (short)(toX - toX * 10 / 100);
        }
        else if (this.state == 1) {
            shortX = (short)(fromX - fromX * 10 / 100);
        }
        final short duration = (short)RecordCache.jobDuration(this.state);
        // Four keyframes follow, with second arguments 0, 55, 95 and the state's duration. Their x
        // values are fromX, shortX, shortX and toX, and y stays at the container's current y.
        final short[] keys = RecordCache.makeShortArray((short)4);
        point[0] = fromX;
        point[1] = box.y;
        Compression.normalizeStore(0, 0, point, keys);
        point[0] = shortX;
        Compression.normalizeStore(1, 55, point, keys);
        Compression.normalizeStore(2, 95, point, keys);
        point[0] = toX;
        Compression.normalizeStore(3, duration, point, keys);
        keys[5] = 1;
        final Interpolator interpolator = new Interpolator();
        interpolator.setTarget(this.container, interpolator.index);
        interpolator.setTarget(interpolator.parent, 1);
        interpolator.params = keys;
        (this.pendingJob = new List()).add(interpolator);
        this.pendingJob.time = 0;
        Compression.app.canvasState.queue.add(this.pendingJob);
        this.pendingJob.finished = false;
        Compression.app.canvasState.queue.add(this);
    }

    public final void clearState(final byte state) {
        // Hides exactly the markers that applyState lit for states 3 and 4. Other states leave
        // marker visibility as it is but still drop the marker job.
        if (state == 3) {
            final int targetCount = Compression.mapDirection(this.targetLane);
            final int count = targetCount - Compression.mapDirection(this.lane);
            for (int i = 0; i < count; ++i) {
                this.getLayerAt(targetCount - i - 1).setVisible(false);
            }
        }
        else if (state == 4) {
            final int count = Compression.mapDirection(this.targetLane);
            for (int i = 0; i < count; ++i) {
                this.getLayerAt(count - i - 1).setVisible(false);
            }
        }
        Compression.refreshList(this.queuedJob);
        this.queuedJob = null;
        this.unregister();
    }

    private FrameSprite getLayerAt(final int index) {
        FrameSprite frameSprite = null;
        // Marker i is child i + 2, after the two base sprites. An index past the children gives
        // null.
        if (index + 2 < this.container.getChildCount()) {
            frameSprite = (FrameSprite)this.container.getChild(index + 2);
        }
        return frameSprite;
    }

    public final int compareLane() {
        // Returns -1 when lane is below targetLane and 1 when it is above. It returns 0 when they
        // are equal or when there is no target.
        int result = 0;
        if (this.targetLane != -1) {
            if (this.lane < this.targetLane) {
                result = -1;
            }
            else if (this.lane > this.targetLane) {
                result = 1;
            }
        }
        return result;
    }

    public final SpriteFrame selectFrameSet(int n) {
        // Lanes outside 4 to 7, including -1, use entry 26.
        if (n < 4 || n > 7) {
            n = 26;
        }
        else {
            n = (this.flipped ? 25 : 27);
        }
        return (SpriteFrame)Assets.reader.nextValue(n);
    }
}
