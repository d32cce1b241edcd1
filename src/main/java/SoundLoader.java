/**
 * Reads a header bitmap and a payload byte array from a pooled record. It is ready once both are
 * present.
 */
public final class SoundLoader extends Handler
{
    private int channel;
    private AbstractScene reader;
    public byte[] payload;
    public Sprite header;

    public SoundLoader(int score, int id, ObjectPool pool){
        super(score, pool);
        this.payload = null;
        this.channel = id;
        // Pool slot 8 is requested with the score. The reader is given back to its owner as soon
        // as loading finishes.
        this.reader = pool.createResource(8, score);
    }

    public final void begin(){
        byte[] buffer;
        if(!this.isReady()){
            if(this.reader != null){
                this.reader.begin();
                if(this.reader.isReady()){
                    IntHolder stream = this.reader.childList;
                    stream.position = 0;
                    // The record starts with a count followed by that many int offsets into the
                    // same stream.
                    int[] is = new int[RecordCache.readInt(stream)];
                    for(int i = 0; i < is.length; ++i) {
                        is[i] = RecordCache.readInt(this.reader.childList);
                    }
                    byte payloadIndex = 1;
                    byte mode = -1;
                    // Five offsets mean the header is key-decoded. Channel 0 uses the key at
                    // offset 3 and payload offset 1; any other channel uses the key at offset 4
                    // and payload offset 2.
                    if(is.length == 5){
                        if(this.channel == 0){
                            mode = 3;
                            payloadIndex = 1;
                        }else{
                            mode = 4;
                            payloadIndex = 2;
                        }
                    }
                    // With any other offset count, offset 0 holds a plain bitmap and the payload
                    // comes from offset 1.
                    if(mode == -1){
                        this.reader.childList.position = is[0];
                        this.header = RecordCache.readBitmap(this.reader.childList);
                    }else{
                        IntHolder keyStream = this.reader.childList;
                        keyStream.position = is[mode];
                        byte[] buffer2 = new byte[RecordCache.readInt(keyStream)];
                        keyStream.read(buffer2, buffer2.length);
                        // The key must be read before seeking back to offset 0, because both reads
                        // share one stream position.
                        keyStream.position = is[0];
                        this.header = RecordCache.readBitmapWith(keyStream, buffer2);
                    }
                    IntHolder dataStream = this.reader.childList;
                    dataStream.position = is[payloadIndex];
                    // The payload is stored length-prefixed at its offset.
                    buffer = new byte[RecordCache.readInt(dataStream)];
                    dataStream.read(buffer, buffer.length);
                    this.payload = buffer;
                    this.releaseReader();
                }
            }
        }
    }

    public final void end(){
        this.releaseReader();
        this.header = null;
        this.payload = null;
        this.header = null;
        this.payload = null;
    }

    public final boolean isReady(){
        return this.header != null && this.payload != null;
    }

    private void releaseReader(){
        if(this.reader != null){
            this.reader.owner.recycle(this.reader);
            this.reader = null;
        }
    }
}
