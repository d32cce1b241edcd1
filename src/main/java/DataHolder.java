public final class DataHolder
{
    public SoundPlayer2 stats;
    
    public DataHolder() {
        this.stats = new SoundPlayer2();
    }
}
