/**
 * A growable short array where size counts used slots; removeAt shifts later values left and
 * ignores out-of-range indexes.
 */
public final class ShortArrayList {
    
    public short[] data = null;
    public int size;
    private int minGrowth = 32;
    
    public final void removeAt(int index) {
        if(index >= 0 && index < size){
            if(size > 0)
                size = (size - 1);
            for(int i = index;i < size;i++)
                data[i] = data[i + 1];

        }
    }
    
    public final void ensureCapacity(int max) {
        int length = (data != null ? data.length : 0);
        if(length >= max)
            return;
        // Growth is at least minGrowth: length 10 asked for 12 becomes 42; only the first size
        // values are copied.
        if(max - length < minGrowth)
            max = length + minGrowth;
        short[] grown = new short[max];
        for(int i = 0;i < size;i++)
            grown[i] = data[i];
        data = grown;
    }
}
