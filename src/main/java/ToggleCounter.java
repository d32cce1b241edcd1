/**
 * A listener that, while active and not paused, counts down by each tick's delta. On expiry it
 * sends the game screen owner event -119 for the current table entry, then on the next expiry -121
 * for that entry, moving to the next column after -121.
 */
public final class ToggleCounter extends Listener
{

    public boolean active;
    public boolean paused;
    private boolean flipped;
    public int countdown;
    public int row;
    public int column;
    public int[][] table;
    public int[] delays;

    public final void onTick(int currentTime, int deltaTime)
    {
        if (active && !paused)
        {
            countdown -= deltaTime;
            if (countdown < 0)
            {
                Drag owner = ((GameScreen2)Compression.app.canvasState).owner;
                int tile = table[row][column];
                if (flipped)
                {
                    owner.dispatchEvent(owner, -121, tile);
                    flipped = false;
                    column++;
                }
                else
                {
                    owner.dispatchEvent(owner, -119, tile);
                    flipped = true;
                }
                // Each expiry restarts the countdown from randomShort(1). On row 0 the column is
                // put back to 0 after advancing, so that row keeps reusing its first entry.
                countdown = Compression.randomShort((short)1);
                if (column > 0 && row == 0)
                    column = 0;
            }
        }
    }

    public ToggleCounter()
    {
        table = null;
        delays = null;
        row = -1;
        table = new int[2][1];
        delays = new int[1];
        delays[0] = 5;
    }
}
