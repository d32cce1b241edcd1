/*
 * Draws the renderer's primitives onto the MIDP Graphics in graphics, which must be set before
 * fill or any draw call because each one uses it. Every primitive first sets the Graphics clip
 * through applyClip. Sprite blits map flag bits 16..18 onto MIDP transforms. Stretched draws scale
 * the source part by the box-to-frame ratio and copy pixels only when the size really changes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Canvas2 that draws onto the MIDP Graphics of the current paint, clipped to the canvas clip. */
public final class ClippedPainter extends Canvas2
{
	public Graphics graphics;

	/** Transform for flag bits 16..18 (mirror Y, mirror X, quarter turn). */
	private static final int[] TRANSFORMS = {
		javax.microedition.lcdui.game.Sprite.TRANS_NONE,
		javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180,
		javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
		javax.microedition.lcdui.game.Sprite.TRANS_ROT180,
		javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270,
		javax.microedition.lcdui.game.Sprite.TRANS_ROT270,
		javax.microedition.lcdui.game.Sprite.TRANS_ROT90,
		javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90
	};

	public ClippedPainter(int[] dims)
	{
		super(dims);
	}

	/** Sets the screen area; the clip becomes the whole area and the translation is cleared. */
	public final void setViewport(short x, short y, short w, short h)
	{
		short[] v = this.viewport;
		v[0] = x;
		v[1] = y;
		v[2] = w;
		v[3] = h;
		this.translateX = 0;
		this.translateY = 0;
		this.clipX = x;
		this.clipY = y;
		this.clipWidth = w;
		this.clipHeight = h;
	}

	private void applyClip()
	{
		// With clipping switched off, the whole viewport becomes the clip, so drawing still stays
		// inside the screen area.
		if (this.clipDisabled)
		{
			short[] v = this.viewport;
			this.graphics.setClip(v[0], v[1], v[2], v[3]);
		}
		else
		{
			this.graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
		}
	}

	public final void fill(short[] rgb)
	{
		applyClip();
		this.graphics.setColor(rgb[0], rgb[1], rgb[2]);
		this.graphics.fillRect(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
	}

	public final void drawSprite(Sprite s, short x, short y, int srcX, int srcY, short w, short h, int flags)
	{
		Image img = s.getImage();
		if (img == null || w <= 0 || h <= 0)
		{
			return;
		}
		// Bits 16..18 index TRANSFORMS; for example, flags 0x50000 give mode 5, a quarter-turn
		// transform.
		int mode = (flags >> 16) & 7;
		// A quarter turn swaps the axes, so the source part is read as h x w in order to draw w x
		// h; for w 10 and h 20, it reads 20 x 10.
		int sw = mode >= 4 ? h : w;
		int sh = mode >= 4 ? w : h;
		applyClip();
		this.graphics.drawRegion(img, srcX, srcY, sw, sh, TRANSFORMS[mode], x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawStretched(Sprite s, short fw, short fh, short offX, short offY, short srcX, short srcY, short srcW, short srcH, short dx, short dy, short dw, short dh, int flags)
	{
		Image img = s.getImage();
		if (img == null || srcW <= 0 || srcH <= 0 || fw <= 0 || fh <= 0)
		{
			return;
		}
		// Scale factors are box size over frame size: with fw 16, dw 32 and bit 19 set, boxW is
		// 32, so srcW 8 draws 16 wide and offX 4 shifts by 8.
		int boxW = (flags & 0x80000) != 0 ? dw : fw;
		int boxH = (flags & 0x100000) != 0 ? dh : fh;
		int px = dx + this.translateX + offX * boxW / fw;
		int py = dy + this.translateY + offY * boxH / fh;
		int pw = srcW * boxW / fw;
		int ph = srcH * boxH / fh;
		if (pw <= 0 || ph <= 0)
		{
			return;
		}
		applyClip();
		// Only the two mirror bits are kept here, so the index stays within 0..3.
		int mode = (flags >> 16) & 3;
		if (pw == srcW && ph == srcH)
		{
			this.graphics.drawRegion(img, srcX, srcY, srcW, srcH, TRANSFORMS[mode], px, py, Graphics.TOP | Graphics.LEFT);
			return;
		}
		// Nearest-neighbour scaling of the source part into the destination box.
		int[] src = new int[srcW * srcH];
		img.getRGB(src, 0, srcW, srcX, srcY, srcW, srcH);
		int[] dst = new int[pw * ph];
		boolean mirrorX = (mode & 2) != 0;
		boolean mirrorY = (mode & 1) != 0;
		for (int j = 0; j < ph; j++)
		{
			// Picks the nearest source row: srcH 8 scaled into ph 16 reads rows 0, 0, 1, 1 and so
			// on.
			int sy = j * srcH / ph;
			if (mirrorY)
			{
				sy = srcH - 1 - sy;
			}
			for (int i = 0; i < pw; i++)
			{
				int sx = i * srcW / pw;
				if (mirrorX)
				{
					sx = srcW - 1 - sx;
				}
				dst[j * pw + i] = src[sy * srcW + sx];
			}
		}
		// Drawn as an image so that the clip applies (some Graphics write drawRGB pixels unclipped).
		this.graphics.drawImage(Image.createRGBImage(dst, pw, ph, true), px, py, Graphics.TOP | Graphics.LEFT);
	}
}
