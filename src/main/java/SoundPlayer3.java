/**
 * Thin audio playback wrapper that maps event codes to sound-bank indices.
 * <p>
 * Resolves the sound bank index for an event code and plays it on the current
 * player. The enable flag gates all playback, and disabling also pauses the
 * player.
 */
public final class SoundPlayer3
{
	/** Enable/disable gate for playback. */
	public boolean enabled;
	/** Current sound player instance. */
	public SoundPlayer player;
	/** Sound bank selection for the three event ranges. */
	public FrameSet banks;


	public SoundPlayer3()
	{
		banks = new FrameSet();
		player = RecordCache.getAudioController().players[0];
		enabled = true;
	}


	/** Resolves an event code to a sound bank index and plays it; does nothing when disabled. */
	public final void playSound(int event)
	{
		// Checked before any lookup, so a disabled player never changes source or restarts.
		if (!enabled)
		{
			return; // sound disabled — no-op
		} // end if
		SoundPlayer channel = player;
		FrameSet s = banks;

		// Map the event code to a sound bank index (unknown codes resolve to -1)
		int index;
		// Codes 0, 1 and 2 share index 0; codes 3 to 11 map to index code minus 2, so code 7 gives
		// index 5.
		switch (event)
		{
			case 0:
			case 1:
			case 2:
				index = 0;
				break;
			case 3:
				index = 1;
				break;
			case 4:
				index = 2;
				break;
			case 5:
				index = 3;
				break;
			case 6:
				index = 4;
				break;
			case 7:
				index = 5;
				break;
			case 8:
				index = 6;
				break;
			case 9:
				index = 7;
				break;
			case 10:
				index = 8;
				break;
			case 11:
				index = 9;
				break;
			default:
				index = -1;
				break;
		} // end switch

		// Codes 2 to 11 read from the tertiary bank; only code 1 reads the secondary bank, and
		// codes 0, 12 and up or negative read the primary bank.
		boolean battleVariant = (event >= 2) && (event < 12);
		AssetHandle bank;
		if (battleVariant)
		{
			bank = s.tertiary;
		}
		else
		{
			boolean fieldVariant = (event > 0) && (event < 2);
			bank = fieldVariant ? s.secondary : s.primary;
		}
		// A bank that was never handed a sound record, or is still loading, plays nothing.
		if (bank == null || !bank.isLoaded())
		{
			return;
		} // end if
		ObjectReader sounds = bank.asset;

		// Set the resolved sound as the player's source and start playback (loop disabled)
		Compression.assignClip((DataHolder) sounds.nextValue(index), channel);
		// Looping is cleared on every call so a sound never repeats after a prior looping source.
		channel.setLooping(false);
		channel.play();
	}


	/** Sets the enable flag and, when disabling, pauses the player. */
	public final void setEnabled(boolean flag)
	{
		enabled = flag;
		// Enabling does not resume playback; only disabling touches the player.
		if (!flag)
		{
			player.pause();
		} // end if
	}


	/** Pauses the player and clears its source. */
	public final void stop()
	{
		player.pause();
		Compression.assignClip(null, player);
	}


	/** Releases playback (pauses the player and clears its source). */
	public final void release()
	{
		player.pause();
		Compression.assignClip(null, player);
	}
}
