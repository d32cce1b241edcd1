/*
 * Wraps one media Player built from mediaData with mimeType. open creates and realizes it,
 * getPlayerState reads its state, and release closes it and removes this wrapper from the audio
 * controller's list. Each of these runs its player work between RecordCache.enterLock and
 * exitLock.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer2 {

	public SoundPlayer2() {
		mediaData = null;
    }

	public Player player;
	public String mimeType = new String();
	public byte[] mediaData;

	public final void release() {
		// Without a player nothing is locked or removed.
		if(player == null) {
			return;
		} else {
			RecordCache.enterLock();
			RecordCache.getAudioController().audio.remove(this);
			
			try {
				this.player.close();
			} catch (Exception e) { ; }
	
			this.player = null;
			RecordCache.exitLock();
		}
	}
	
	public final int getPlayerState() {
		RecordCache.enterLock();
		// 0 is returned while no player is open.
		int state = 0;
		if(this.player != null) {
			state = this.player.getState();
		}
		RecordCache.exitLock();
		return state;
	}
	
	public final boolean open() {
		RecordCache.enterLock();

		try {
			this.player = Manager.createPlayer(new ByteArrayInputStream(this.mediaData), this.mimeType);
			this.player.realize();
		} catch (Throwable e) {
			if(this.player != null) {
				this.player.close();
			}

			this.player = null;
		}

		RecordCache.exitLock();
		boolean opened = false;
		if(this.player != null) {
			opened = true;
		}

		return opened;
	}
}
