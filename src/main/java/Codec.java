/**
 * Abstract input handler: subclasses report activity, completion, mode and code, while onEnter and
 * onExit do nothing by default and handleInput returns false; handleByte forwards a code to
 * handleInput with value -1.
 */
public abstract class Codec {

    public byte mode;

    public void onEnter(){
        return;
    }

    public boolean handleInput(byte code, int value){
        return false;
    }

    public void onExit(){
        return;
    }

    public abstract boolean isActive();

    public abstract boolean isFinished();

    public abstract boolean isDone();

    public abstract byte getMode();

    public abstract byte getCode();

    public boolean handleByte(byte code){
        return this.handleInput(code, -1);
    }
}
