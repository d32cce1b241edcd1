/**
 * Each frame takes eight shorts in coords: source x, y, width, height, then offset x, offset y,
 * and the full right and bottom extents read by getRight and getBottom.
 */
public final class SpriteFrame
{
	public Sprite		sprite;
	public short[]	coords;

	public final short getRight(int i)	{
		return coords[(i << 3) + 6];
	}

	public final short getBottom(int i)	{
		return coords[(i << 3) + 7];
	}

	public final short getTop(int i)	{
		return coords[(i << 3) + 5];
	}

	public final void drawFrame(int frame, Canvas2 canvas, short x, short y, short w, short h, boolean flipX, boolean flipY, boolean stretchX, boolean stretchY) {

		// Bit 16 follows flipY and bit 17 follows flipX, so both set gives 196608 and neither gives
		// 0.
		int mirror = flipX ? (flipY ? 196608 : 131072) : (flipY ? 65536 : 0);

		int base = 255 | mirror;

		int stretch = 0;
		if (stretchX)	stretch = 524288;

		if (stretchY)	stretch |= 0x100000;

		// Bits 19 and 20 are cleared from base before the stretch bits go in, so only stretchX and
		// stretchY can set them.
		int flags = base &~ 0x180000 | stretch;

		int offset = frame << 3;

		// When flipX is set the frame is placed from the far edge: x + right - offsetX - width, so
		// 10 + 40 - 4 - 16 gives 30.
		short drawX = flipX ? (short) (x + coords[offset + 6] - coords[offset + 4] - coords[offset + 2]) : (short) (x + coords[offset + 4]);

		short drawY = flipY ? (short) (y + coords[offset + 7] - coords[offset + 5] - coords[offset + 3]) : (short) (y + coords[offset + 5]);

		// Stretched frames take the canvas path with no clipping here.
		if (stretchX || stretchY)	{
			canvas.drawStretched(sprite, coords[offset + 6], coords[offset + 7], (short) (drawX - x), (short) (drawY - y), coords[offset], coords[offset + 1], coords[offset + 2], coords[offset + 3], x, y, w, h, flags);

			return;
		}

		Sprite image = sprite;

		short srcX = coords[offset];
		short srcY = coords[offset + 1];
		short srcW = coords[offset + 2];
		short srcH = coords[offset + 3];

		short destX = (short) (drawX + canvas.translateX);

		short destY = (short) (drawY + canvas.translateY);

		// rotated transforms swap the source width and height on screen
		int transform = flags & 0x70000;

		// These four transform values give the source width on screen as height and the height as
		// width.
		boolean isSwapped = (transform == 327680 || transform == 393216 || transform == 458752 || transform == 262144);

		short visibleX = destX;
		short visibleY = destY;
		short visibleW = isSwapped ? srcH : srcW;
		short visibleH = isSwapped ? srcW : srcH;

		if (!canvas.clipDisabled) {

			short clipLeft = canvas.clipX;
			short clipTop = canvas.clipY;

			int clipRightEdge = clipLeft + canvas.clipWidth;

			int spriteRightEdge = destX + visibleW;

			int clipBottomEdge = clipTop + canvas.clipHeight;

			int spriteBottomEdge = destY + visibleH;

			// The visible rectangle is the frame cut down to the clip rectangle; an empty or
			// negative result draws nothing.
			if (clipLeft > destX) visibleX = clipLeft;

			if (clipTop > destY) visibleY = clipTop;

			if (clipRightEdge < spriteRightEdge) spriteRightEdge = clipRightEdge;

			if (clipBottomEdge < spriteBottomEdge) spriteBottomEdge = clipBottomEdge;

			visibleW = (short) (spriteRightEdge - visibleX);

			visibleH = (short) (spriteBottomEdge - visibleY);
		}

		if (visibleW > 0 && visibleH > 0) {

			boolean mirrorX = RecordCache.isMirroredX(flags);

			boolean mirrorY = Compression.isMirroredY(flags);

			int frameX;
			int frameY;

			// The source offset moves by the part cut off; when mirrored it is measured from the
			// far edge, and when swapped the screen axes map to the other source axis.
			if (isSwapped)
			{
				frameX = mirrorX ? srcX + (destY + srcW - (visibleY + visibleH)) : srcX + (visibleY - destY);

				frameY = mirrorY ? srcY + (destX + srcH - (visibleX + visibleW)) : srcY + (visibleX - destX);
			} else {
				frameX = mirrorX ? srcX + (destX + srcW - (visibleX + visibleW)) : srcX + (visibleX - destX);

				frameY = mirrorY ? srcY + (destY + srcH - (visibleY + visibleH)) : srcY + (visibleY - destY);
			}

			canvas.drawSprite(image, visibleX, visibleY, frameX, frameY, visibleW, visibleH, flags);
		}

	}

}
