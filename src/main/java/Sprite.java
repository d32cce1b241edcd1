/*
 * Base for images held as raw pixel bytes and a size. Subclasses supply the Image, and setContext
 * does nothing by default.
 */
import javax.microedition.lcdui.Image;

public abstract class Sprite
{
    public byte[] pixelData;
    public short width;
    public short height;
    
    public Sprite() {
        this.pixelData = null;
    }
    
    public void setContext(final ObjectReader objectReader) {
    }
    
    public abstract Image getImage();
}
