import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One sound channel: the clip attached by Compression.assignClip and the realized player of that
 * clip. All start, stop, loop and volume calls on the javax.microedition.media player are made
 * here, under the RecordCache lock.
 */
public final class SoundPlayer {
    /** Channel volume 0..255; the level set on the player is this times the master volume. */
    public short volume;
    public SoundPlayer2 data;
    public DataHolder clip;
    public boolean playing;
    public boolean looping;
    /** Media time (microseconds) playback starts from; 0 for a newly attached clip. */
    public int position;

    public SoundPlayer() {
        this.volume = 255;
    }

    public final void setLooping(boolean loop) {
        this.looping = loop;
    }

    /** Starts the attached player from position, looping forever when looping is set. */
    public final void play() {
        RecordCache.enterLock();
        SoundPlayer2 d = this.data;
        if (d != null && d.player != null) {
            Player p = d.player;
            try {
                // A started player is stopped first. setLoopCount throws on a player in the
                // STARTED state.
                if (p.getState() == Player.STARTED) {
                    p.stop();
                }
                // -1 loops without end; 1 plays once.
                p.setLoopCount(this.looping ? -1 : 1);
                try {
                    // The media time is in microseconds. The int position holds at most about 2147
                    // seconds, roughly 35 minutes.
                    p.setMediaTime(this.position);
                } catch (Exception e) {
                    // A player that cannot seek starts where it is.
                }
                p.start();
                this.playing = true;
                register(d);
            } catch (Exception e) {
                // On failure the channel stays marked not playing and the player is not
                // registered.
                this.playing = false;
            }
        }
        RecordCache.exitLock();
    }

    /** Stops output and keeps the media time, so play() resumes there. */
    public final void pause() {
        RecordCache.enterLock();
        SoundPlayer2 d = this.data;
        if (d != null && d.player != null) {
            try {
                if (d.player.getState() == Player.STARTED) {
                    d.player.stop();
                    // Updated only when the player was started, so pausing twice keeps the first
                    // position.
                    this.position = (int) d.player.getMediaTime();
                }
            } catch (Exception e) {
            }
        }
        // Cleared even when no player is attached.
        this.playing = false;
        RecordCache.exitLock();
    }

    /** Stops output and rewinds to the start of the clip. */
    public final void stop() {
        pause();
        this.position = 0;
    }

    /** True when the channel has no started player. */
    public final boolean isIdle() {
        RecordCache.enterLock();
        SoundPlayer2 d = this.data;
        boolean idle = d == null || d.player == null || d.player.getState() != Player.STARTED;
        RecordCache.exitLock();
        return idle;
    }

    public final void applyVolume(short level) {
        this.volume = level;
        applyVolume();
    }

    /** Sets the player's VolumeControl to volume times the master volume (0..100). */
    public final void applyVolume() {
        RecordCache.enterLock();
        SoundPlayer2 d = this.data;
        if (d != null && d.player != null) {
            VolumeControl control = (VolumeControl) d.player.getControl("VolumeControl");
            if (control != null) {
                int master = RecordCache.getAudioController().volume;
                // With both at 255 the level is 100. Volume 128 with master 255 gives 3264000 /
                // 65025 = 50. The largest product, 6502500, fits in an int.
                control.setLevel(this.volume * master * 100 / (255 * 255));
            }
        }
        RecordCache.exitLock();
    }

    /** Keeps the started player in the shared pool of realized players (AudioController.audio). */
    private static void register(SoundPlayer2 d) {
        BrushPool pool = RecordCache.getAudioController().audio;
        int free = -1;
        // The slot already holding d is reused. Otherwise the first empty slot is taken; if the
        // pool is full, nothing is recorded.
        for (int i = 0; i < Compression.poolSize; i++) {
            if (pool.pool[i] == d) {
                free = i;
                break;
            }
            if (free < 0 && pool.pool[i] == null) {
                free = i;
            }
        }
        if (free >= 0) {
            pool.pool[free] = d;
            // Milliseconds are truncated to int, so the stored age wraps.
            pool.ages[free] = (int) System.currentTimeMillis();
        }
    }
}
