/** Base scene: owns the scene queue and dispatches key input. */
public class GameScene extends Container
{
	/** Key remapping table, indexed by key code (0 = no remap). */
	public short[] slots = new short[31];

	/** Set to Integer.MAX_VALUE when a key is pressed. */
	public int delay;
	public byte kind;
	/** Receiver of key events; the scene itself by default. */
	public Drag owner;
	public EventGroup layout;
	public boolean dirty;
	/** When set, a release of another key while one is held only releases the held key. */
	private boolean firstRun;
	public boolean active;
	/** Scene queue. */
	public List queue;
	/** Currently held key (0 = none). */
	public int selectedIndex;
	/** Creation time in [0] and a second timer value in [1]. */
	public long[] times;
	public boolean paused;


	/** Creates the scene, binds it to the application canvas, and sizes it to the screen. */
	public GameScene()
	{
		this.times = null;
		this.active = true;
		this.selectedIndex = 0;
		this.firstRun = true;
		this.kind = (byte) 0;
		queue = new List();
		Compression.app.canvasState = this;
		owner = this;
		short[] sa = Compression.overlay.viewport;
		short wd = sa[0];
		short ht = sa[1];
		setBounds(wd, ht, sa[2], sa[3]);
		ScreenState app = Compression.app;
		if (app.cheats == null)
		{
			app.cheats = new ConfigInitializer();
		} // end if
		times = new long[2];
		long[] l = times;
		l[0] = System.currentTimeMillis();
		l[1] = 0L;
	}


	/** Hook for subclasses; does nothing here. */
	public void onUpdate()
	{
	}


	/** Hook for subclasses; does nothing here. */
	public void onDestroy()
	{
	}


	/** Hook for subclasses; does nothing here. */
	public void onCreate()
	{
	}


	/** Handles a key press or release: keys 11 and 12 change the volume, other keys are remapped through slots and posted to the owner as press and release events. */
	public final void handleKey(int key, boolean up)
	{
		switch (key)
		{
			case 0:
				return;
			case 12:
				if (!up)
				{
					AudioController sb = Compression.app.audio;
					// Each press of key 12 lowers and key 11 raises the volume by 51.
					int j = sb.volume - 51;
					sb.setVolume((short) j);
				} // end if
				return;
			case 11:
				if (!up)
				{
					AudioController sb = Compression.app.audio;
					int j = sb.volume + 51;
					sb.setVolume((short) j);
				} // end if
				return;
			default:
				break;
		}
		int n = key;

		// Key must be below 31, the slots length, or this lookup throws.
		if (slots[key] != 0)
		{
			n = slots[key];
		} // end if

		int c0 = selectedIndex;
		if (up)
		{
			// Releasing the held key posts event -121 with the remapped code.
			if (selectedIndex == key)
			{
				selectedIndex = 0;
				Drag dg = owner;
				dg.post(dg, -121, n);
				return;
			} // end if
			// With firstRun set, releasing a different key releases the held one instead.
			if (firstRun)
			{
				handleKey(c0, true);
				return;
			} // end if
		}
		else
		{
			// A new press first releases the held key; the new key is pressed only when firstRun
			// is clear.
			if (c0 != 0)
			{
				handleKey(c0, true);
				if (!firstRun)
				{
					handleKey(key, false);
				} // end if
				return;
			} // end if
			selectedIndex = key;
			// A press sets delay to Integer.MAX_VALUE.
			delay = 0x7fffffff;
			Drag dg = owner;
			dg.post(dg, -120, n);
			// The second press event -119 is posted only when the owner was unchanged by the
			// first.
			if (owner == dg)
			{
				dg = owner;
				dg.post(dg, -119, n);
			} // end if
		} // end if
	}


	/** Remaps a key code and clears the held key. */
	public final void setSlot(int idx, int val)
	{
		// Clearing the held key keeps a release of the old code from being remapped through the
		// new slot.
		selectedIndex = 0;
		slots[idx] = (short) val;
	}
}
