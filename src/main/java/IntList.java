/**
 * Pairs an int array, null at first, with a separate used-entry count.
 */
public final class IntList
{
    public int[] values;
    public int count;
    
    public IntList() {
        this.values = null;
    }
}
