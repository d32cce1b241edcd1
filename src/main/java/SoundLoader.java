/**
 * Takes a reader resource from the pool and pulls a header bitmap and a byte payload out of it.
 * begin has to be called repeatedly until isReady, since it does nothing before the reader itself
 * is ready. After decoding, the reader goes back to its owner, and end clears both results so
 * isReady turns false again.
 */
public final class SoundLoader extends Handler
{
    private int channel;
    private AbstractScene reader;
    public byte[] payload;
    public Sprite header;

    public SoundLoader(int resourceId, int channel, ObjectPool pool){
        super(resourceId, pool);
        this.payload = null;
        this.channel = channel;
        // Pool slot 8 is requested with the resource id. The reader is given back to its owner as soon
        // as loading finishes.
        this.reader = pool.createResource(8, resourceId);
    }

    public final void begin(){
        byte[] buffer;
        if(!this.isReady()){
            if(this.reader != null){
                this.reader.begin();
                if(this.reader.isReady()){
                    IntHolder stream = this.reader.childList;
                    stream.position = 0;
                    // The stream starts with a count followed by that many offsets; offsets[0]
                    // always points at the header.
                    int[] offsets = new int[RecordCache.readInt(stream)];
                    for(int i = 0; i < offsets.length; ++i) {
                        offsets[i] = RecordCache.readInt(this.reader.childList);
                    }
                    byte payloadIndex = 1;
                    byte keyIndex = -1;
                    // A five-entry table holds two keyed variants: channel 0 takes key 3 and
                    // payload 1, any other channel key 4 and payload 2. A table of any other
                    // length gives an unkeyed header and payload 1.
                    if(offsets.length == 5){
                        if(this.channel == 0){
                            keyIndex = 3;
                            payloadIndex = 1;
                        }else{
                            keyIndex = 4;
                            payloadIndex = 2;
                        }
                    }
                    if(keyIndex == -1){
                        this.reader.childList.position = offsets[0];
                        this.header = RecordCache.readBitmap(this.reader.childList);
                    }else{
                        IntHolder keyStream = this.reader.childList;
                        keyStream.position = offsets[keyIndex];
                        // The key is length-prefixed and is read before the stream jumps back to
                        // the header.
                        byte[] key = new byte[RecordCache.readInt(keyStream)];
                        keyStream.read(key, key.length);
                        keyStream.position = offsets[0];
                        this.header = RecordCache.readBitmapWith(keyStream, key);
                    }
                    IntHolder dataStream = this.reader.childList;
                    dataStream.position = offsets[payloadIndex];
                    buffer = new byte[RecordCache.readInt(dataStream)];
                    dataStream.read(buffer, buffer.length);
                    this.payload = buffer;
                    this.releaseReader();
                }
            }
        }
    }

    /**
     * Releases the reader even if loading never finished, then clears both results.
     */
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
            // Nulling the field keeps the reader from being recycled twice.
            this.reader.owner.recycle(this.reader);
            this.reader = null;
        }
    }
}
