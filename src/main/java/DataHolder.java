/**
 * Holds one SoundPlayer2, created along with the holder.
 */
public final class DataHolder
{
    public SoundPlayer2 sound;
    
    public DataHolder() {
        this.sound = new SoundPlayer2();
    }
}
