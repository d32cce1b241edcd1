/**
 * Row widget built from a sprite pair plus lane markers. Children 0 and 1 of the container are the
 * two base sprites; every later child is a marker reached through getLayerAt, which offsets the
 * index by 2.
 */
public final class BattleUnit extends BaseView {
    private Container container;
    public int lane;
    public int targetLane;
    public boolean flipped;
    public int mode;
    public byte state;
    public List pendingJob;
    public List queuedJob;
    private short[][] slots;

    public BattleUnit(int id) {
        super(id);
        // Holds the three interpolation parameter tables read in buildLayout: index 0 is used when
        // markers appear, 1 for state 1, and 2 for states 3 and 4.
        this.slots = new short[3][];
        this.container = new Container();
        // A value of -1 means no lane. mapDirection and selectFrameSet are still called with -1,
        // and selectFrameSet maps it to frame set 26.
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
        final SpriteFrame spriteFrame2 = spriteFrame = (SpriteFrame)reader.nextValue(24);
        final ResourceLoader decoder = (ResourceLoader)spriteFrame.sprite;
        // Mode 2 loads its image data from reader entry 29, and every other mode loads it from
        // entry 28.
        decoder.loadData(decoder.header, (byte[])reader.nextValue((this.mode == 2) ? 29 : 28));
        this.slots[0] = (short[])reader.nextValue(30);
        this.slots[1] = (short[])reader.nextValue(31);
        this.slots[2] = (short[])reader.nextValue(32);
        FrameSprite drag2;
        FrameSprite drag3;
        // On a second layout the two base sprites are reused. Only the marker children are
        // detached, always at index 2, because each detach shifts the remaining children down by
        // one.
        if (this.container.getChildCount() != 0) {
            drag2 = (FrameSprite)this.container.getChild(0);
            drag3 = (FrameSprite)this.container.getChild(1);
            for (short n = this.container.getChildCount(), n2 = 2; n2 < n; ++n2) {
                this.container.getChild(2).setParent((Container)null);
            }
        }
        else {
            drag2 = new FrameSprite();
            drag3 = new FrameSprite();
            drag2.frame = spriteFrame2;
            drag2.setFrame(drag2.frameIndex);
            drag3.frame = spriteFrame2;
            drag3.setFrame(drag3.frameIndex);
            // Each base sprite is bound to the shared frame first and then set to its own frame: 0
            // for the first sprite and 1 for the second.
            drag2.setFrame(0);
            drag3.setFrame(1);
            drag2.setParent(this.container);
            drag3.setParent(this.container);
        }
        // This is set before the geometry below, which reads frame sets and sizes.
        this.laidOut = true;
        final SpriteFrame selectFrameSet = this.selectFrameSet(this.lane);
        final short right = spriteFrame2.getRight(0);
        final short bottom = spriteFrame2.getBottom(0);
        final short n3 = spriteFrame2.coords[3];
        final short n4 = selectFrameSet.coords[4];
        final short n5 = selectFrameSet.coords[2];
        final short bottom2 = selectFrameSet.getBottom(0);
        final short top = selectFrameSet.getTop(0);
        final short n6 = selectFrameSet.coords[3];
        // The container height is the taller of the two frame bottoms.
        short roundedDiv = bottom2;
        if (bottom > bottom2) {
            roundedDiv = bottom;
        }
        // The first sprite is centred vertically when it is shorter than the lane frame. For
        // example, heights 10 and 16 with top 2 give y = 5; otherwise y is 0.
        drag2.setPosition(drag2.x, (short)((n3 < n6) ? ((n6 - n3) / 2 + top) : 0));
        final short n7 = drag2.width;
        // Reference width of four marker steps plus the sprite width. With a marker width of 6 and
        // a sprite width of 20, this is (8 << 2) + 20 + 2 = 54.
        final short n8 = (short)((n5 + 2 << 2) + n7 + 2);
        this.container.setSize(this.width, roundedDiv);
        this.container.setParent(this);
        // When a target lane is set, both the offset and the marker frames follow the target
        // instead of the current lane.
        int dir = Compression.mapDirection(this.lane);
        SpriteFrame spriteFrame3 = selectFrameSet;
        if (this.targetLane != -1) {
            dir = Compression.mapDirection(this.targetLane);
            spriteFrame3 = this.selectFrameSet(this.targetLane);
        }
        // The container shifts left by one step (marker width + 2) for each direction unit. This
        // keeps the lit markers anchored at the reference edge.
        this.container.setPosition((short)(n8 + 12 - (dir * (n5 + 2) + right + 2)), (short)0);
        drag3.setPosition(n7, drag2.y);
        // The second sprite fills the rest of the width after the first one.
        drag3.setSize((short)(this.width - n7), drag2.height);
        drag3.suspended = true;
        final short n9 = (short)(n7 + 2 - n4);
        // Four hidden markers are created, always at child indices 2 to 5. applyState and
        // clearState index into these, so they assume the mapped direction count is at most 4.
        for (int n10 = 0; n10 < 4; ++n10) {
            final FrameSprite drag4 = new FrameSprite();
            drag4.frame = spriteFrame3;
            drag4.setFrame(drag4.frameIndex);
            drag4.setFrame(1);
            drag4.setParent(this.container);
            drag4.setPosition((short)(n9 + n10 * (n5 + 2)), (short)0);
            drag4.setVisible(false);
        }
    }

    @Override
    public final void dispose() {
        // The queued animation is stopped before the pending one. The children are then detached
        // before the container is dropped.
        this.clearState(this.state);
        Compression.refreshList(this.pendingJob);
        this.pendingJob = null;
        this.register();
        this.register();
        if (this.container != null) {
            // Children are always removed from index 0 because each removal shifts the rest down
            // by one.
            for (short i = this.container.getChildCount(), n = 0; n < i; ++n) {
                this.container.getChild(0).setParent((Container)null);
            }
            this.container.setParent((Container)null);
            this.container = null;
        }
        super.dispose();
    }

    @Override
    public final void onTick(int n, int n2) {
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        if (Compression.containsList(this.pendingJob)) {
            final int colorCode = RecordCache.jobDuration(this.state);
            int n6;
            // A job counts as finished when it is no longer running or its time exceeds the limit
            // for the current state. A null job counts as finished.
            if (this.pendingJob != null && (this.pendingJob == null || !Compression.app.canvasState.queue.contains(this.pendingJob) || this.pendingJob.time <= colorCode)) {
                n6 = 0;
            }
            else {
                n6 = 1;
            }
            n3 = ((n6 != 0) ? 1 : 0);
        }
        if (Compression.containsList(this.queuedJob)) {
            final int codeLength = Compression.jobDuration(this.state);
            int n7;
            if (this.queuedJob != null && (this.queuedJob == null || !Compression.app.canvasState.queue.contains(this.queuedJob) || this.queuedJob.time <= codeLength)) {
                n7 = 0;
            }
            else {
                n7 = 1;
            }
            n4 = ((n7 != 0) ? 1 : 0);
        }
        if (n3 != 0) {
            Compression.refreshList(this.pendingJob);
            this.pendingJob = null;
            this.register();
            // State 4 moves to state 5 once the placement finishes. States 0 and 2 then replay
            // their marker animation.
            if (this.state == 0 || this.state == 2) {
                n5 = 1;
            }
            else if (this.state == 4) {
                this.state = 5;
                n5 = 1;
            }
        }
        if (n4 != 0) {
            this.clearState(this.state);
            if (this.state == 1 || this.state == 3) {
                n5 = 2;
            }
            else if (this.state == 4) {
                final int mapDirection = Compression.mapDirection(this.targetLane);
                final int mapDirection2 = Compression.mapDirection(this.lane);
                // In state 4, if the lane and target map to different direction counts, the
                // container is slid again. Otherwise the unit goes to state 5.
                if (mapDirection2 != mapDirection) {
                    n5 = 2;
                }
                else {
                    this.state = 5;
                    n5 = 1;
                }
            }
        }
        if (n5 == 1) {
            this.applyState(this.state);
        }
        else if (n5 == 2) {
            this.applyPlacement(this.state);
        }
        super.onTick(n, n2);
    }

    @Override
    public final void draw(final Canvas2 canvas2) {
        super.draw(canvas2);
    }

    @Override
    public final int getTypeId() {
        return 34;
    }

    /**
     * Starts the marker animation for a state. State 0 lights markers up to the target or current
     * count, states 2 and 3 light only the difference counted from the top, state 4 lights the
     * target count, and state 5 re-skins the markers to the lane frames.
     */
    public final void applyState(final byte state) {
        final byte previous = this.state;
        this.state = state;
        final int mapDirection = Compression.mapDirection(this.targetLane);
        final int mapDirection2 = Compression.mapDirection(this.lane);
        // Any running marker job is stopped before a new list replaces it, hiding the markers of
        // the state that lit them.
        if (this.queuedJob != null) {
            this.clearState(previous);
        }
        this.queuedJob = new List();
        if (state == 0) {
            int n = mapDirection2;
            if (this.targetLane != -1) {
                n = mapDirection;
            }
            for (int i = 0; i < n; ++i) {
                final FrameSprite layerAt = this.getLayerAt(i);
                final Drag drag = layerAt;
                final Interpolator interpolator = new Interpolator();
                drag.setVisible(true);
                interpolator.setTarget(layerAt, interpolator.index);
                interpolator.setTarget(interpolator.parent, 7);
                interpolator.params = this.slots[0];
                this.queuedJob.add(interpolator);
            }
        }
        else if (state == 1) {
            for (int j = 0; j < mapDirection2; ++j) {
                final FrameSprite layerAt2 = this.getLayerAt(j);
                final Drag drag2 = layerAt2;
                final Interpolator interpolator2 = new Interpolator();
                drag2.setVisible(true);
                interpolator2.setTarget(layerAt2, interpolator2.index);
                interpolator2.setTarget(interpolator2.parent, 7);
                interpolator2.params = this.slots[1];
                this.queuedJob.add(interpolator2);
            }
        }
        else if (state == 2) {
            // This relies on the current lane mapping to at least as many markers as the target;
            // otherwise the loop does not run. For example, 3 - 1 lights markers 2 and 1.
            final int n = mapDirection2 - mapDirection;
            for (int k = 0; k < n; ++k) {
                final Interpolator interpolator3 = new Interpolator();
                final Drag drag3 = this.getLayerAt(mapDirection2 - k - 1);
                drag3.setVisible(true);
                interpolator3.setTarget(drag3, interpolator3.index);
                interpolator3.setTarget(interpolator3.parent, 7);
                interpolator3.params = this.slots[0];
                this.queuedJob.add(interpolator3);
            }
        }
        else if (state == 3) {
            final int n = mapDirection - mapDirection2;
            for (int l = 0; l < n; ++l) {
                final Interpolator interpolator4 = new Interpolator();
                final Drag drag4 = this.getLayerAt(mapDirection - l - 1);
                drag4.setVisible(true);
                interpolator4.setTarget(drag4, interpolator4.index);
                interpolator4.setTarget(interpolator4.parent, 7);
                interpolator4.params = this.slots[2];
                this.queuedJob.add(interpolator4);
            }
        }
        else if (state == 4) {
            for (int n4 = 0; n4 < mapDirection; ++n4) {
                final Interpolator interpolator5 = new Interpolator();
                final Drag drag5 = this.getLayerAt(mapDirection - n4 - 1);
                drag5.setVisible(true);
                interpolator5.setTarget(drag5, interpolator5.index);
                interpolator5.setTarget(interpolator5.parent, 7);
                interpolator5.params = this.slots[2];
                this.queuedJob.add(interpolator5);
            }
        }
        else if (state == 5) {
            for (int n5 = 0; n5 < mapDirection2; ++n5) {
                final Interpolator interpolator6 = new Interpolator();
                final FrameSprite frameSprite4 = this.getLayerAt(mapDirection2 - n5 - 1);
                frameSprite4.frame = this.selectFrameSet(this.lane);
                frameSprite4.setFrame(frameSprite4.frameIndex);
                frameSprite4.setVisible(true);
                interpolator6.setTarget(frameSprite4, interpolator6.index);
                interpolator6.setTarget(interpolator6.parent, 7);
                interpolator6.params = this.slots[0];
                this.queuedJob.add(interpolator6);
            }
        }
        this.queuedJob.time = 0;
        Compression.app.canvasState.queue.add(this.queuedJob);
        // The finished flag is cleared after queueing the job. The unit is queued too so that
        // onTick sees completion.
        this.queuedJob.finished = false;
        Compression.app.canvasState.queue.add(this);
    }

    /**
     * Slides the container between the x positions for the from and to counts over a four-key
     * path. The third key is 10% short of the end and is used only in states 0 and 1.
     */
    public final void applyPlacement(final byte state) {
        this.state = state;
        final int mapDirection = Compression.mapDirection(this.targetLane);
        final int mapDirection2 = Compression.mapDirection(this.lane);
        int n = mapDirection2;
        int n2 = mapDirection2;
        if (state == 0) {
            n = 0;
            if (this.targetLane == -1) {
                n2 = mapDirection2;
            }
            else {
                n2 = mapDirection;
            }
        }
        else if (state == 1) {
            n2 = 0;
            n = mapDirection2;
        }
        else {
            n = mapDirection;
            n2 = mapDirection2;
        }
        final int[] array = new int[2];
        final Drag drag = this.container;
        final short n3 = this.selectFrameSet(this.lane).coords[2];
        // This mirrors buildLayout's reference width with a fixed sprite width of 10. For example,
        // a marker width of 6 gives 54, and n5 = 54 + 12 - 2 - 6 - 2 - 10 = 46.
        final short n4 = (short)((n3 + 2 << 2) + 10 + 2);
        final short p = this.width;
        final short n5 = (short)(n4 + 12 - 2 - n3 - 2 - 10);
        // A count of zero keeps the widget's full width as the position.
        int n8 = p;
        if (n != 0) {
            // For example, with n5 = 46, a count of 3 and a marker width of 6, the position is 46
            // - 2*8 = 30.
            n8 = (short)(n5 - (n - 1) * (n3 + 2));
        }
        int n9 = p;
        if (n2 != 0) {
            n9 = (short)(n5 - (n2 - 1) * (n3 + 2));
        }
        int n12 = 0;
        if (this.state == 0) {
            // For example, a target x of 30 gives 30 - 3 = 27, since integer division drops the
            // fraction.
            n12 = (short)(n9 - n9 * 10 / 100);
        }
        else if (this.state == 1) {
            n12 = (short)(n8 - n8 * 10 / 100);
        }
        final short colorCode = (short)RecordCache.jobDuration(this.state);
        final short[] arrayFromShort = RecordCache.makeShortArray((short)4);
        array[0] = n8;
        array[1] = drag.y;
        Compression.normalizeStore(0, 0, array, arrayFromShort);
        array[0] = n12;
        Compression.normalizeStore(1, 55, array, arrayFromShort);
        Compression.normalizeStore(2, 95, array, arrayFromShort);
        array[0] = n9;
        Compression.normalizeStore(3, colorCode, array, arrayFromShort);
        // Index 5 of the key array is set to 1.
        arrayFromShort[5] = 1;
        final Interpolator interpolator = new Interpolator();
        interpolator.setTarget(this.container, interpolator.index);
        interpolator.setTarget(interpolator.parent, 1);
        interpolator.params = arrayFromShort;
        (this.pendingJob = new List()).add(interpolator);
        this.pendingJob.time = 0;
        Compression.app.canvasState.queue.add(this.pendingJob);
        this.pendingJob.finished = false;
        Compression.app.canvasState.queue.add(this);
    }

    /**
     * Hides only the markers that states 3 and 4 turned on, then stops and drops the queued job.
     */
    public final void clearState(final byte b) {
        if (b == 3) {
            final int mapDirection = Compression.mapDirection(this.targetLane);
            final int n = mapDirection - Compression.mapDirection(this.lane);
            for (int i = 0; i < n; ++i) {
                this.getLayerAt(mapDirection - i - 1).setVisible(false);
            }
        }
        else if (b == 4) {
            final int n = Compression.mapDirection(this.targetLane);
            for (int i = 0; i < n; ++i) {
                this.getLayerAt(n - i - 1).setVisible(false);
            }
        }
        Compression.refreshList(this.queuedJob);
        this.queuedJob = null;
        this.register();
    }

    private FrameSprite getLayerAt(final int n) {
        FrameSprite frameSprite = null;
        // This returns null for indices past the existing markers, so callers that call setVisible
        // depend on the count being in range.
        if (n + 2 < this.container.getChildCount()) {
            frameSprite = (FrameSprite)this.container.getChild(n + 2);
        }
        return frameSprite;
    }

    /**
     * Returns -1 when the lane is below the target, 1 when it is above, and 0 when they are equal
     * or no target is set.
     */
    public final int compareLane() {
        int n = 0;
        if (this.targetLane != -1) {
            if (this.lane < this.targetLane) {
                n = -1;
            }
            else if (this.lane > this.targetLane) {
                n = 1;
            }
        }
        return n;
    }

    public final SpriteFrame selectFrameSet(int n) {
        // Lanes 4 to 7 use frame set 25 when flipped and 27 otherwise. Every other lane, including
        // -1, uses 26.
        if (n < 4 || n > 7) {
            n = 26;
        }
        else {
            n = (this.flipped ? 25 : 27);
        }
        return (SpriteFrame)Assets.reader.nextValue(n);
    }
}
