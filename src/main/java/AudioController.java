/**
 * Holds the volume setting and a one-entry array of SoundPlayer objects, and registers itself as
 * Compression.app.audio when built. setVolume clamps the level into 0 to 255, stores it in both
 * volume and lastVolume, then has each player apply it, while pauseAll pauses the players inside
 * the RecordCache lock.
 */
public final class AudioController
{
	// -------------------------------------------------------------------- //
	// Constructor
	// -------------------------------------------------------------------- //
	public AudioController()
	{
		this.volume = 255;
		this.audio = new BrushPool();
		this.lastVolume = this.volume;

		// register as the application's audio controller
		Compression.app.audio = this;

		final int lastIndex = 0;

		// lastIndex is inclusive, so the array gets lastIndex + 1 entries, here one, which matches
		// the index 0 loops in pauseAll and setVolume.
		SoundPlayer[]	created  = new SoundPlayer[lastIndex + 1];

		for(int index = 0; index <= lastIndex; ++index)
		{
			created[index] = new SoundPlayer();
		}

		this.players = created;
	}

	// -------------------------------------------------------------------- //
	// Public Methods
	// -------------------------------------------------------------------- //
	public final void pauseAll()
	{
		RecordCache.enterLock();

		// pause all sounds
		for(short index = 0; index <= 0; ++index)
		{
			this.players[index].pause();
		}

		RecordCache.exitLock();
	}

	public final void setVolume(short level)
	{
		// Out-of-range levels are clamped, so 300 becomes 255 and -5 becomes 0.
		if(level > 255)
		{
			level = 255;
		}

		if(level < 0)
		{
			level = 0;
		}

		this.volume = level;
		this.lastVolume = this.volume;

		for(short index = 0; index <= 0; ++index)
		{
			this.players[index].applyVolume();
		}
	}

	// -------------------------------------------------------------------- //
	// Fields
	// -------------------------------------------------------------------- //
	public BrushPool audio;
	public SoundPlayer[] players = null;
	public boolean muted;
	public short volume;
	public short lastVolume;
}
