/** Sprite item that draws one frame of a sprite frame set. */
public final class FrameSprite extends SpriteItem
{
	/** Frame set drawn by this item. */
	public SpriteFrame frame;
	/** Current frame index, wrapped to the frame count. */
	public int frameIndex;
	public int[] buffer;


	public FrameSprite()
	{
		buffer = new int[1];
	}


	/** Draws the current frame at the item's bounds, passing the flip and size flags. */
	public final void draw(Canvas2 g)
	{
		if (frame == null)
		{
			return;
		} // end if
		frame.drawFrame
		(
				frameIndex,
				g,
				x,
				y,
				width,
				height,
				flipX,
				flipY,
				suspended,
				disabled
		);
	}


	/** Selects a frame, wrapped to the frame count, resizes to it and repaints; the suspended and disabled flags keep the current width and height. */
	public final void setFrame(int idx)
	{
		if (frame != null)
		{
			// The frame count is coords length divided by 8, so 40 coords give 5 frames and index
			// 12 wraps to 2. A negative idx stays negative under the remainder.
			frameIndex = idx % (frame.coords.length >> 3);
			short w = frame.getRight(frameIndex);
			short h = frame.getBottom(frameIndex);
			// Suspended keeps the current width and disabled keeps the current height instead of
			// the frame's size.
			if (suspended)
			{
				w = width;
			} // end if
			if (disabled)
			{
				h = height;
			} // end if
			setSize(w, h);
			invalidate();
		} // end if
	}


	/** Channel 7 copies the frame index from or to the shape state; other channels go to the base class. */
	public final void onEvent(int channel, boolean fromAnim, ShapeState st)
	{
		if (channel == 7)
		{
			// From the animation track the frame index is values[0], plus the offset values[4] when the
			// mode flag is set.
			if (fromAnim)
			{
				int[] sa = buffer;
				for (int i = 0; i <= 0; i++)
				{
					sa[i] = st.values[0];
					if (st.mode != 0)
					{
						sa[i] += st.values[4];
					} // end if
				} // end for
				setFrame(sa[0]);
				return;
			} // end if

			// Outgoing, the current frame index is written into the offset slot values[4].
			int[] sa = new int[1];
			sa[0] = frameIndex;
			for (int i = 0; i <= 0; i++)
			{
				st.values[4] = sa[i];
			} // end for
		}
		else
		{
			super.onEvent(channel, fromAnim, st);
		} // end if
	}


	/** Reads the frame set and the frame index, then selects that frame. */
	public final void load(ObjectReader reader)
	{
		// Cleared before the base load runs.
		target = null;
		super.load(reader);
		frame = (SpriteFrame) reader.readObject((byte) 37, true);
		frameIndex = reader.reader.readInt();
		// Reapplies the wrap and the resize for the index just read.
		setFrame(frameIndex);
	}
}
