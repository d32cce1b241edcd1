/** Base scene: owns the scene queue and dispatches key input. */
public class GameScene extends Container
{
	/** Key remapping table, indexed by key code (0 = no remap). */
	public short[] keyMap = new short[31];

	/** Set to Integer.MAX_VALUE when a key is pressed. */
	public int delay;
	public byte kind;
	/** Receiver of key events; the scene itself by default. */
	public Drag owner;
	public EventGroup layout;
	public boolean dirty;
	/** When set, a release of another key while one is held only releases the held key. */
	private boolean singleKey;
	public boolean active;
	/** Scene queue. */
	public List queue;
	/** Currently held key (0 = none). */
	public int heldKey;
	/** Creation time in [0] and a second timer value in [1]. */
	public long[] times;
	public boolean paused;


	/** Creates the scene, binds it to the application canvas, and sizes it to the screen. */
	public GameScene()
	{
		this.times = null;
		this.active = true;
		this.heldKey = 0;
		this.singleKey = true;
		this.kind = (byte) 0;
		queue = new List();
		Compression.app.canvasState = this;
		owner = this;
		short[] viewport = Compression.overlay.viewport;
		setBounds(viewport[0], viewport[1], viewport[2], viewport[3]);
		ScreenState app = Compression.app;
		if (app.cheats == null)
		{
			app.cheats = new ConfigInitializer();
		} // end if
		times = new long[2];
		times[0] = System.currentTimeMillis();
		times[1] = 0L;
	}


	/** Hook for subclasses; does nothing here. */
	public void onResume()
	{
	}


	/** Hook for subclasses; does nothing here. */
	public void onPause()
	{
	}


	/** Hook for subclasses; does nothing here. */
	public void onExit()
	{
	}


	/** Handles a key press or release: keys 11 and 12 change the volume, other keys are remapped through keyMap and posted to the owner as press and release events. */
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
					sb.setVolume((short) (sb.volume - 51));
				} // end if
				return;
			case 11:
				if (!up)
				{
					AudioController sb = Compression.app.audio;
					sb.setVolume((short) (sb.volume + 51));
				} // end if
				return;
			default:
				break;
		}
		int code = key;

		// Key must be below 31, the keyMap length, or this lookup throws.
		if (keyMap[key] != 0)
		{
			code = keyMap[key];
		} // end if

		int held = heldKey;
		if (up)
		{
			// Releasing the held key posts event -121 with the remapped code.
			if (heldKey == key)
			{
				heldKey = 0;
				owner.post(owner, -121, code);
				return;
			} // end if
			// With singleKey set, releasing a different key releases the held one instead.
			if (singleKey)
			{
				handleKey(held, true);
				return;
			} // end if
		}
		else
		{
			// A new press first releases the held key; the new key is pressed only when singleKey
			// is clear.
			if (held != 0)
			{
				handleKey(held, true);
				if (!singleKey)
				{
					handleKey(key, false);
				} // end if
				return;
			} // end if
			heldKey = key;
			// A press sets delay to Integer.MAX_VALUE.
			delay = Integer.MAX_VALUE;
			Drag receiver = owner;
			receiver.post(receiver, -120, code);
			// The second press event -119 is posted only when the owner was unchanged by the
			// first.
			if (owner == receiver)
			{
				receiver = owner;
				receiver.post(receiver, -119, code);
			} // end if
		} // end if
	}


	/** Remaps a key code and clears the held key. */
	public final void setSlot(int key, int code)
	{
		// Clearing the held key keeps a release of the old code from being remapped through the
		// new slot.
		heldKey = 0;
		keyMap[key] = (short) code;
	}
}
