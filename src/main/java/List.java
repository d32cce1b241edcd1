import java.util.Vector;

/**
 * Tick list and animation timeline. Each tick advances the playback time by delta * velocity
 * (not while finished) and ticks every live child with (time, delta). The scene queue
 * (GameScene.queue) is one of these; timelines hold Interpolator tracks and are themselves queued.
 * With a duration above 0 the time stops at 0 or at the duration and the list becomes finished.
 */
public class List extends Listener
{
	/** Live children, ticked in order. */
	public Vector children = new Vector();
	/** Every track read with the timeline; Compression.refreshList re-adds them. */
	public Vector entries = new Vector();
	public int time;
	public int velocity = 1;
	public int duration;
	public boolean finished;
	private Listener[] ticking = new Listener[8];

	/** Appends l unless it is already a live child. */
	public final void add(Listener l)
	{
		if (!this.children.contains(l))
		{
			this.children.addElement(l);
		}
	}

	public final void remove(Listener l)
	{
		this.children.removeElement(l);
	}

	public final void removeAll()
	{
		this.children.removeAllElements();
	}

	public final boolean contains(Listener l)
	{
		return this.children.contains(l);
	}

	/** Plays one track from time 0 for duration ms. */
	public final void start(Listener track, int duration)
	{
		removeAll();
		add(track);
		this.duration = duration;
		this.time = 0;
		this.finished = false;
	}

	/** Drops the live tracks and marks the timeline finished. */
	public final void stop()
	{
		removeAll();
		this.finished = true;
	}

	/** Drops the live tracks and the stored ones. */
	public final void release()
	{
		removeAll();
		this.entries.removeAllElements();
	}

	/** Seeks to time and sets the duration (0 = no end). */
	public final void moveTo(int time, int duration)
	{
		// finished is left as it is; only start() clears it.
		this.time = time;
		this.duration = duration;
	}

	/**
	 * Children are ticked even when the list is finished, with the frozen time.
	 */
	public void onTick(int elapsed, int delta)
	{
		if (!this.finished)
		{
			// Time moves even with duration 0, it is just never clamped; a negative velocity plays
			// backwards. Example: duration 500, velocity 1 and delta 40 reach 520 on the 13th
			// tick, which is clamped to 500 and finishes.
			this.time += delta * this.velocity;
			if (this.duration > 0)
			{
				if (this.time >= this.duration)
				{
					this.time = this.duration;
					this.finished = true;
				}
				else if (this.time <= 0 && this.velocity < 0)
				{
					this.time = 0;
					this.finished = true;
				}
			}
		}
		// Children may leave or join the list while it is ticked, so a snapshot is walked.
		int n = this.children.size();
		if (this.ticking.length < n)
		{
			this.ticking = new Listener[n];
		}
		Listener[] snap = this.ticking;
		this.children.copyInto(snap);
		for (int i = 0; i < n; i++)
		{
			Listener l = snap[i];
			// Cleared so the reused array keeps no reference to a removed child.
			snap[i] = null;
			// A child removed by an earlier child in this pass is skipped; a child added in this
			// pass waits for the next tick.
			if (this.children.contains(l))
			{
				l.onTick(this.time, delta);
			}
		}
	}

	/**
	 * Record layout (type 85): velocity as an int, duration as an int, a compact-short track count,
	 * then that many inline objects (Interpolator tracks, format 88); they become the stored and the live tracks.
	 */
	public void load(ObjectReader r)
	{
		this.velocity = r.reader.readInt();
		this.duration = r.reader.readInt();
		int n = r.readCompactShort();
		for (int i = 0; i < n; i++)
		{
			Listener track = (Listener) r.readObject((byte) 88, true);
			if (track != null)
			{
				this.entries.addElement(track);
				this.children.addElement(track);
			}
		}
	}
}
