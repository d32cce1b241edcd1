/**
 * Pop-up cell of the match game and score reel of its track: a clipped window holding a critter
 * sprite (frame = sprite index) and three hit overlays plus a label. Asset value 1 is the critter
 * frame set and value 2 the overlay/label frame set. The body pops up from below the window
 * (delay, then a 200 ms rise) and hide() lowers it back to (homeX, homeY); the cell leaves the scene
 * queue once its move has ended. tween/keyframes move the whole cell (channel 1) through animator;
 * reset() takes the cell's position as its rest position (getLeft/getTop).
 */
public final class Viewport extends Container
{
	public short kind;
	public int value;
	public short sprite;
	public int frame;
	public boolean hit;
	public int showTime;
	public int delay;
	public short homeX;
	public short homeY;
	public Drag firstOverlay;
	public Drag secondOverlay;
	public Drag thirdOverlay;
	public FrameSprite label;
	public short style;
	public short activeStyle;
	public List animator;
	public Interpolator tween;
	public short[] keyframes;
	private FrameSprite body;
	private Interpolator bodyTween;
	private short[] bodyKeys;
	private short index;
	private short restX;
	private short restY;

	public Viewport(int w, int h, AssetHandle assets)
	{
		this.clipping = true;
		setSize((short) w, (short) h);
		ObjectReader r = assets.asset;
		this.body = new FrameSprite();
		this.body.frame = (SpriteFrame) r.nextValue(1);
		this.body.setParent(this);
		this.homeX = 0;
		// The body starts at y = h, just below the window, where clipping hides it until it rises.
		this.homeY = (short) h;
		this.body.setPosition(this.homeX, this.homeY);
		SpriteFrame fx = (SpriteFrame) r.nextValue(2);
		this.firstOverlay = newOverlay(fx, 0);
		this.secondOverlay = newOverlay(fx, 1);
		this.thirdOverlay = newOverlay(fx, 2);
		this.label = newOverlay(fx, 17);
		this.animator = new List();
		this.tween = new Interpolator();
		(this.keyframes = RecordCache.makeShortArray((short) 6))[5] = 1;
		this.tween.params = this.keyframes;
		// Channel 1 moves the whole cell; bodyTween below moves only the body.
		this.tween.setTarget(this, 1);
		this.bodyTween = new Interpolator();
		(this.bodyKeys = RecordCache.makeShortArray((short) 2))[5] = 1;
		this.bodyTween.params = this.bodyKeys;
		this.bodyTween.setTarget(this.body, 1);
	}

	private FrameSprite newOverlay(SpriteFrame fx, int f)
	{
		FrameSprite s = new FrameSprite();
		s.frame = fx;
		s.setFrame(f);
		s.setVisible(false);
		s.setParent(this);
		return s;
	}

	/** Shows value, kind and sprite at once, with the body up (demo cells). */
	public final void setup(int value, short kind, short sprite)
	{
		this.value = value;
		this.kind = kind;
		setSprite(sprite);
		// The body is placed fully up at once, with no delay or rise.
		this.body.setPosition((short) 0, (short) 0);
	}

	public final void setSprite(short sprite)
	{
		this.sprite = sprite;
		this.body.setFrame(sprite);
	}

	public final void setIndex(short i)
	{
		this.index = i;
	}

	/** Puts the body at (x, y) inside the window. */
	public final void placeAt(short x, short y)
	{
		this.body.setPosition(x, y);
	}

	public final short getLeft()
	{
		return this.restX;
	}

	public final short getTop()
	{
		return this.restY;
	}

	private void moveBody(int toX, int toY, int ms)
	{
		int[] v = new int[2];
		v[0] = this.body.x;
		v[1] = this.body.y;
		// Keyframe 0 is the current position at time 0, and keyframe 1 is the target at ms.
		Compression.normalizeStore(0, 0, v, this.bodyKeys);
		v[0] = toX;
		v[1] = toY;
		Compression.normalizeStore(1, ms, v, this.bodyKeys);
		this.animator.start(this.bodyTween, ms);
		Compression.app.canvasState.queue.add(this.animator);
	}

	/** Lowers the body out of the window and hides the overlays. */
	public final void hide()
	{
		this.delay = 0;
		this.firstOverlay.setVisible(false);
		this.secondOverlay.setVisible(false);
		this.thirdOverlay.setVisible(false);
		moveBody(this.homeX, this.homeY, 200);
		// The cell joins the scene queue once, so onTick can remove it when the lowering ends; the
		// contains check keeps it from being queued twice.
		if (!Compression.app.canvasState.queue.contains(this))
		{
			Compression.app.canvasState.queue.add(this);
		}
	}

	public final void onTick(int time, int delta)
	{
		// The delay counts down by each tick's delta and the rise starts once it reaches or passes
		// zero. Example: delay 500 with delta 200 rises on the third tick (300, 100, -100).
		if (this.delay > 0)
		{
			this.delay -= delta;
			if (this.delay <= 0)
			{
				this.frame = 0;
				setSprite(this.sprite);
				moveBody(0, 0, 200);
			}
			return;
		}
		// Once the move has ended, the animator and the cell both leave the queue.
		if (this.animator.finished)
		{
			this.animator.unregister();
			unregister();
		}
	}

	/** Takes the current position as home and stops any move. */
	public final void reset()
	{
		this.animator.stop();
		this.animator.unregister();
		// bounce() hops from this rest position, so call reset() after the cell is placed.
		this.restX = this.x;
		this.restY = this.y;
		this.activeStyle = this.style;
	}

	/** Short hop of the whole cell. */
	public final void bounce()
	{
		int[] v = new int[2];
		v[0] = this.restX;
		v[1] = this.restY;
		Compression.normalizeStore(0, 0, v, this.keyframes);
		// The cell rises 10 pixels by 100 ms and is back at rest by 200 ms; keyframes 3 to 5
		// repeat the end point so the tween holds there.
		v[1] -= 10;
		Compression.normalizeStore(1, 100, v, this.keyframes);
		v[1] = this.restY;
		Compression.normalizeStore(2, 200, v, this.keyframes);
		Compression.normalizeStore(3, 200, v, this.keyframes);
		Compression.normalizeStore(4, 200, v, this.keyframes);
		Compression.normalizeStore(5, 200, v, this.keyframes);
		this.animator.start(this.tween, 200);
		Compression.app.canvasState.queue.add(this.animator);
	}

	/** End of a round: a hop with the first overlay shown. */
	public final void finish()
	{
		this.firstOverlay.setVisible(true);
		bounce();
	}

	/** Stops moving and leaves the scene. */
	public final void release()
	{
		this.animator.stop();
		this.animator.unregister();
		unregister();
		// dispose() also releases the animator and detaches the body.
		setParent(null);
	}

	public final void dispose()
	{
		release();
		this.animator.release();
		this.body.setParent(null);
	}
}
