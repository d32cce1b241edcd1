/**
 * A fixed-capacity FIFO queue of ints: push returns false when full, pop returns -1 when empty,
 * and every freed or unused slot holds -1.
 */
public final class RingBuffer
{
    public int size;
    private int[] buffer;
    private int head;
    private int tail;
    private int capacity;

    public final boolean push(int value)
    {
        if (size == capacity)
            return false;
        size++;
        tail = (tail + 1) % capacity;
        buffer[tail] = value;
        return true;
    }

    public final int pop()
    {
        if (size == 0)
            return -1;
        size--;
        int value = buffer[head];
        buffer[head] = -1;
        head = (head + 1) % capacity;
        return value;
    }

    public final void shuffle()
    {
        // Only the live slots from head on are mixed, wrapping past the end of the array.
        for(int i = 0; i < size; i++)
        {
            // Swaps each live slot with another live slot picked relative to head, with offsets
            // wrapping modulo capacity.
            int j = (head + Compression.randomInt(size - 1)) % capacity;
            int k = (head + i) % capacity;

            int temp = buffer[k];
            buffer[k] = buffer[j];
            buffer[j] = temp;
        }
    }

    public RingBuffer(int capacity)
    {
        buffer = null;
        tail = -1;
        this.capacity = capacity;
        // tail starts one before slot 0, so the first push lands in slot 0, where head starts.
        tail = capacity - 1;
        buffer = new int[capacity];
        for(int i = 0; i < buffer.length; i++)
            buffer[i] = -1;
    }
}
