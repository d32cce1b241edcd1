/**
 * Holds an image read from a record: setContext reads a sprite and a byte block, sizes itself to
 * the sprite, passes the sprite's pixels and the bytes to setImageData, and keeps the sprite as
 * header for later loadData calls.
 */
public final class ResourceLoader extends ImageBox {
   public Sprite header;

   public final void loadData(Sprite sprite, byte[] data) {
      this.setImageData(sprite.pixelData, data);
      this.pixelData = null;
   }

   public final void setContext(ObjectReader reader) {
      Sprite sprite = (Sprite) reader.readObject((byte) 21, true);
      this.width = sprite.width;
      this.height = sprite.height;
      this.loadData(sprite, (byte[]) reader.readObject((byte) 33, false));
      this.header = sprite;
   }
}
