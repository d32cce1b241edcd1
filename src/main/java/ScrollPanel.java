/**
 * Progress bar built from asset parts: a marker slides along a track container, while left and
 * right Viewport reels react to each spin. enter attaches the panel and reels for an Animation
 * config. spin advances progress by a step out of config.steps and picks a state, 1 for moving
 * back and 2 for moving forward or finishing. It then animates the marker over 750 ms through
 * tween and reelOffsets and queues the panel. onTick returns the marker to its idle frame once
 * that animation has run, and stop and dispose undo the setup.
 */
public final class ScrollPanel extends Container
{
    public List scrollAnimator;
    private Interpolator tween;
    public Animation config;
    private short state;
    public boolean completed;
    public int progress;
    public Viewport leftReel;
    private Viewport rightReel;
    private Container track;
    private SpriteItem reelMarker;
    private Sprite idleFrame;
    private Sprite spinFrame;
    private Sprite stopFrame;
    private short[] reelOffsets;
    
    public ScrollPanel(final AssetHandle assetHandle) {
        this.state = 0;
        final ObjectReader reader = assetHandle.asset;
        final Container container = (Container)reader.nextValue(3);
        this.setBounds(container.x, container.y, container.width, container.height);
        final SpriteItem child = (SpriteItem)reader.nextValue(8);
        this.track = (Container)reader.nextValue(9);
        this.idleFrame = (Sprite)reader.nextValue(4);
        this.spinFrame = (Sprite)reader.nextValue(5);
        this.stopFrame = (Sprite)reader.nextValue(6);
        this.reelMarker = (SpriteItem)reader.nextValue(7);
        // Both reels are 37 by 32, which matches the 37 that enter uses to place the right reel.
        this.leftReel = new Viewport(37, 32, assetHandle);
        this.rightReel = new Viewport(37, 32, assetHandle);
        this.scrollAnimator = new List();
        this.tween = new Interpolator();
        this.tween.setTarget(this.reelMarker, this.tween.index);
        (this.reelOffsets = RecordCache.makeShortArray((short)5))[5] = 1;
        this.tween.params = this.reelOffsets;
        this.tween.setTarget(this.tween.parent, 1);
        child.setParent(this.track);
        this.reelMarker.setParent(this.track);
        this.track.setParent(this);
    }
    
    public final void enter(final Container container, final Animation config) {
        this.config = config;
        this.leftReel.setSprite(this.config.badSprite);
        this.rightReel.setSprite(this.config.goodSprite);
        // The reels are centred vertically, and the right one sits flush with the right edge at
        // width - 37.
        final short top = (short)((this.height - this.leftReel.height) / 2);
        this.leftReel.setPosition((short)0, top);
        this.rightReel.setPosition((short)(this.width - 37), top);
        this.rightReel.setParent(this);
        this.leftReel.setParent(this);
        this.leftReel.reset();
        this.rightReel.reset();
        this.completed = false;
        this.state = 0;
        this.reelMarker.setTarget(this.idleFrame);
        this.reelMarker.setPosition((short)0, (short)0);
        this.progress = 0;
        this.setParent(container);
        // The panel is unregistered here until spin queues it again.
        this.unregister();
        this.resetReels();
    }
    
    public final void dispose() {
        if (this.leftReel != null) {
            this.leftReel.release();
            this.leftReel = null;
        }
        if (this.rightReel != null) {
            this.rightReel.release();
            this.rightReel = null;
        }
        if (this.reelMarker != null) {
            this.reelMarker.setParent((Container)null);
            this.reelMarker = null;
        }
        // The track's first remaining child is detached along with it.
        if (this.track != null) {
            this.track.setParent((Container)null);
            if (this.track.getChildCount() > 0) {
                this.track.getChild(0).setParent((Container)null);
            }
            this.track = null;
        }
        // Each field is nulled after release, so a second dispose skips the parts already
        // released.
        if (this.scrollAnimator != null) {
            this.scrollAnimator.stop();
            if (this.reelOffsets != null) {
                this.reelOffsets = null;
            }
            if (this.tween != null) {
                this.tween = null;
            }
            this.scrollAnimator.unregister();
            this.scrollAnimator = null;
        }
        this.setParent((Container)null);
        this.unregister();
    }
    
    public final void spin(int step, final short points) {
        // The previous marker animation is stopped and its time zeroed before the new one is
        // built.
        this.resetReels();
        final int trackRange = this.track.width - this.reelMarker.width;
        final int stepWidth = trackRange / this.config.steps;
        this.progress += step;
        // Going below 0 clamps progress to 0 and bounces the left reel. Reaching config.steps
        // resets progress to 0, marks the panel completed, finishes both reels and ends the
        // mission round with points.
        if (this.progress < 0) {
            step -= -this.progress * stepWidth;
            this.progress = 0;
            this.leftReel.bounce();
            this.state = 1;
        }
        else if (this.progress >= this.config.steps) {
            this.progress = 0;
            this.completed = true;
            this.leftReel.finish();
            this.rightReel.finish();
            RecordCache.getLayout().mission.endRound(points);
            this.state = 2;
        }
        else if (step > 0) {
            final Viewport rightReel = this.rightReel;
            // If the right reel's animator is still queued, its time is zeroed before it is
            // stopped, so the hop restarts from its first keyframe.
            if (Compression.app.canvasState.queue.contains(rightReel.animator)) {
                rightReel.animator.time = 0;
            }
            rightReel.animator.stop();
            final short left = rightReel.getLeft();
            final short top = rightReel.getTop();
            rightReel.activeStyle = rightReel.style;
            rightReel.setSprite(this.config.goodSprite);
            rightReel.setPosition(left, top);
            final int[] reelKey = new int[2];
            reelKey[0] = rightReel.x;
            reelKey[1] = rightReel.y;
            Compression.normalizeStore(0, 0, reelKey, rightReel.keyframes);
            // Keyframes every 80 ms lift the reel by 21 and then 31 pixels, drop it back to 21,
            // and return it to its rest y at 320 ms, where it holds until 400 ms.
            reelKey[1] -= 21;
            Compression.normalizeStore(1, 80, reelKey, rightReel.keyframes);
            reelKey[1] -= 10;
            Compression.normalizeStore(2, 160, reelKey, rightReel.keyframes);
            reelKey[1] += 10;
            Compression.normalizeStore(3, 240, reelKey, rightReel.keyframes);
            reelKey[1] = rightReel.y;
            Compression.normalizeStore(4, 320, reelKey, rightReel.keyframes);
            Compression.normalizeStore(5, 400, reelKey, rightReel.keyframes);
            rightReel.animator.start(rightReel.tween, 400);
            Compression.app.canvasState.queue.add(rightReel.animator);
            Compression.app.canvasState.queue.add(rightReel);
            this.state = 2;
        }
        else {
            this.leftReel.bounce();
            this.state = 1;
        }
        // fixed-point arithmetic with two fraction bits: marker shift for this step
        final int percent = (int)(((long)(step * 100 << 2) << 2) / (this.config.steps << 2)) >> 2 << 2;
        final int scaled = (int)((long)percent * (trackRange << 2) >> 2);
        // Example: steps 4, step 1 and trackRange 100 give percent 100 (25 with two fraction
        // bits), scaled 10000 and a shift of 25 pixels. The negate and truncate around the last
        // division round the magnitude up, so 101 in that division gives 26.
        final int shift = -(-(int)(((long)scaled << 2) / 400L) >> 2 << 2) >> 2;
        if (this.state == 2) {
            this.reelMarker.setTarget(this.stopFrame);
        }
        else if (this.state == 1) {
            this.reelMarker.setTarget(this.spinFrame);
        }
        final short start = this.reelMarker.x;
        // State 1 lays the keyframes out backward from start; any other state lays them out
        // forward.
        final int direction = (this.state == 1) ? -1 : 1;
        int target = start + shift;
        final int maxX = this.track.width - this.reelMarker.width;
        // The target is clamped to the track, from 0 up to the track width minus the marker width.
        if (target < 0) {
            target = 0;
        }
        else if (target > maxX) {
            target = maxX;
        }
        int distance;
        if ((distance = start - target) < 0) {
            distance = -distance;
        }
        final int[] markerKey = { start, 0 };
        Compression.normalizeStore(0, 0, markerKey, this.reelOffsets);
        // Keyframes at 0, 250, 500 and 750 ms reach halfway, then three quarters, then the target:
        // start 0 and target 25 give 0, 12, 18 and 25.
        final int middle = start + distance * direction / 2;
        markerKey[0] = middle;
        int rest;
        if ((rest = middle - target) < 0) {
            rest = -rest;
        }
        Compression.normalizeStore(1, 250, markerKey, this.reelOffsets);
        markerKey[0] = middle + rest * direction / 2;
        Compression.normalizeStore(2, 500, markerKey, this.reelOffsets);
        markerKey[0] = target;
        Compression.normalizeStore(3, 750, markerKey, this.reelOffsets);
        // A marker that reaches the end of the track gets a final keyframe at 0, also at 750 ms,
        // so it ends back at the start.
        if (markerKey[0] >= maxX) {
            markerKey[0] = 0;
        }
        Compression.normalizeStore(4, 750, markerKey, this.reelOffsets);
        this.scrollAnimator.start(this.tween, 750);
        Compression.app.canvasState.queue.add(this.scrollAnimator);
        Compression.app.canvasState.queue.add(this);
    }
    
    public final void onTick(final int now, final int elapsed) {
        if (this.state != 0) {
            // While the marker is moving, the panel waits until scrollAnimator is queued and has
            // reached 750 ms; with state 0 it goes idle on the first tick.
            if (!Compression.app.canvasState.queue.contains(this.scrollAnimator) || this.scrollAnimator.time < 750) {
                return;
            }
            this.state = 0;
        }
        this.reelMarker.setTarget(this.idleFrame);
        this.resetReels();
        this.unregister();
    }
    
    public final void stop() {
        this.unregister();
        this.reelMarker.setPosition((short)0, (short)0);
        this.resetReels();
        this.progress = 0;
        this.reelMarker.setTarget(this.idleFrame);
    }
    
    /**
     * Only scrollAnimator is touched: it is stopped, unregistered and its time set to 0.
     */
    private void resetReels() {
        this.scrollAnimator.stop();
        this.scrollAnimator.unregister();
        this.scrollAnimator.time = 0;
    }
}
