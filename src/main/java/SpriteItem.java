/**
 * A drawable item that renders a target sprite with optional horizontal and vertical mirroring,
 * loaded from a stream as a sprite reference plus a flag byte. While suspended or disabled, the
 * whole sprite is stretched over the item's box; otherwise draw clips the box to the canvas clip
 * itself and works out which part of the source to copy.
 */
public class SpriteItem extends Drag {
    public final void setTarget(Sprite cell) {
        target = cell;
        // Sizing to the target is skipped while either flag is set.
        if (target != null && !suspended && !disabled) {
            setSize(target.width, target.height);
        }
    }
    
    public final void hideAll() {
        suspended = true;
        disabled = true;
    }

    public void draw(Canvas2 c) {
        Sprite source = target;
        int flags = 0;
        if (source != null) {
            if (flipX)
                flags = flipY ? 0x30000 : 0x20000;
            else if (flipY)
                flags = 0x10000;
            flags |= 0xFF;
            // Clears the two bits that the suspended and disabled checks below may set again.
            flags &= ~0x180000;
            if (suspended)
                flags |= 0x80000;
            if (disabled)
                flags |= 0x100000;
            if (suspended || disabled) {
                c.drawStretched(source, source.width, source.height, (short)0, 
                    (short)0, (short)0, (short)0, source.width, source.height, 
                    x, y, width, height, flags);
            } else {
                short originX = (short)(x + c.translateX);
                short originY = (short)(y + c.translateY);
                // quarter-turn transforms swap width and height
                boolean alternate = false;
                int rotation = flags & 458752;
                // These four rotation values swap drawn width and height.
                if (rotation == 0x50000 || rotation == 0x60000 || rotation == 0x70000 || rotation == 0x40000)
                    alternate = true;
                int turned = (alternate ? 1 : 0);
                short offsetX = originX, offsetY = originY;
                short drawWidth = turned != 0 ? height : width;
                short drawHeight = turned != 0 ? width : height;
                short clipX, clipY, clipW, clipH;
                // Intersects the item's translated box with the canvas clip; when clipping is
                // disabled the whole box is drawn.
                if (!c.clipDisabled) {
                    clipX = c.clipX;
                    clipY = c.clipY;
                    int maxX = c.clipX + c.clipWidth;
                    int rightEdge = originX + drawWidth;
                    int maxY = c.clipY + c.clipHeight;
                    int bottomEdge = originY + drawHeight;
                    if (clipX <= originX)
                        clipX = originX;
                    if (clipY <= originY)
                        clipY = originY;
                    if (maxX >= rightEdge)
                        maxX = rightEdge;
                    if (maxY >= bottomEdge)
                        maxY = bottomEdge;
                    clipW = (short)(maxX - clipX);
                    clipH = (short)(maxY - clipY);
                } else {
                    clipX = offsetX;
                    clipY = offsetY;
                    clipW = drawWidth;
                    clipH = drawHeight;
                }
                // Nothing is drawn when the intersection is empty.
                if (clipW > 0 && clipH > 0) {
                    int srcX = 0, srcY = 0;
                    boolean fh = RecordCache.isMirroredX(flags);
                    boolean fv = Compression.isMirroredY(flags);
                    if (turned != 0) {
                        srcX = fh ? originY + width - (clipY + clipH) : clipY - originY;
                        srcY = fv ? originX + height - (clipX + clipW) : clipX - originX;
                    } else {
                        // Source offset is measured from the far edge when mirrored: originX 10,
                        // width 20, clipX 14, clipW 8 gives 10 + 20 - 22 = 8, versus 4 unmirrored.
                        srcX = fh ? originX + width - (clipX + clipW) : clipX - originX;
                        srcY = fv ? originY + height - (clipY + clipH) : clipY - originY;
                    }
                    c.drawSprite(source, clipX, clipY, srcX, srcY, clipW, clipH, flags);
                }
            }
        }
    }

    public void load(ObjectReader reader) {
        super.load(reader);
        target = (Sprite)reader.readObject((byte)21, true);
        // Flag byte bits 1, 2, 4 and 8 map to suspended, disabled, flipX and flipY in that order.
        byte flags = reader.reader.readByte();
        suspended = (flags & 1) != 0;
        disabled = (flags & 2) != 0;
        flipX = (flags & 4) != 0;
        flipY = (flags & 8) != 0;
    }

    public Sprite target;
    public boolean suspended;
    public boolean disabled;
    public boolean flipX;
    public boolean flipY;
}
