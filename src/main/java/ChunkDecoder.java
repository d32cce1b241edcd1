/**
 * Step-driven reader that fills the shared IntList from one fixed-size block read through a
 * BufferedReadTask. Step -1 means idle, 0 means start the read, and 1 means decode what was read.
 */
public final class ChunkDecoder extends BaseState
{
    private IntList list;
    private int blockSize;
    private int step;
    private byte[] buffer;
    private int status;
    private HttpTask source;

    public ChunkDecoder(IntList list, HttpTask source, int[] sizes){
        this.list = list;
        this.source = source;
        // The block size is the third entry of the header array, so the array must have at least
        // three elements.
        this.blockSize = sizes[2];
        this.step = -1;
        this.status = 0;
        // The buffer is sized to exactly one block, and a read counts as complete only when it
        // fills this buffer.
        this.buffer = new byte[this.blockSize];
    }

    public final BaseTask nextStep()
    {
        BaseTask result = null;
        switch(this.step){
            case 0:
                result = new BufferedReadTask(this.source, this.buffer, this.blockSize);
                this.step = 1;
                break;
            case 1:
                BufferedReadTask chunk = (BufferedReadTask)this.current;
                int read = chunk.position;
                int size = this.blockSize;
                // A short read is treated as a failure (state 2) rather than decoded partially.
                if(read == size){
                IntHolder holder = new IntHolder();
                RecordCache.setStream(this.buffer, holder);
                int count = RecordCache.readInt(holder);
                // The count is bounded by the buffer length, so a negative or oversized count from
                // corrupt data fails instead of allocating a huge array.
                if(count >= 0 && count <= this.buffer.length){
                IntList intlist = this.list;
                intlist.values = null;
                intlist.count = 0;
                intlist.count = count;
                intlist.values = new int[intlist.count];
                for(int i = 0; i < intlist.count; i++){
                    int[] values = intlist.values;
                    byte[] value = new byte[1];
                    holder.read(value, 1);
                    // Each value is one signed byte widened to int, so stored values fall in the
                    // range -128..127.
                    values[i] = value[0];
                }
                this.current.release();
                this.current = null;
                // Result 1 marks success, and step -1 stops any further nextStep work until the
                // next reset.
                this.state = 1;
                this.step = -1;
                }else{
                    this.state = 2;
                    this.step = -1;
                }
                }else{
                    this.state = 2;
                    this.step = -1;
                }
                break;
            default:
                break;
        }
        return result;
    }

    public final int getProgress(){
        if(this.isSucceeded()){
            return 100;
        }else if(this.step == 1){
            return this.current.getProgress();
        }
        return -1;
    }

    public final int getStatus(){
        return this.status;
    }

    public final void release(){
        super.release();
        if(this.buffer != null){
            this.buffer = null;
        }
    }

    public final void cancel(){
        super.cancel();
        this.step = -1;
    }

    /**
     * Clears the list and the state, then immediately builds and starts the step-0 read task.
     * Step 1 must follow, since nextStep at step 0 advances it.
     */
    public final void start(){
        super.start();
        IntList list;
        this.state = 0;
        this.step = 0;
        list = this.list;
        list.values = null;
        list.count = 0;
        this.current = this.nextStep();
        this.current.start();
    }

    public final void onFail(){
        super.onFail();
        if(this.current != null){
            this.status = this.current.getStatus();
            // Raw status values 0 and 1 are both reported as 8.
            if(this.status == 1 || this.status == 0){
                this.status = 8;
            }
        }
    }
}
