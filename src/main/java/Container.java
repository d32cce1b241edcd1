/**
 * Group node: draws its children in order, translated by its own position, optionally clipped to
 * its box. Removing a child shifts the later ones down.
 */
public class Container extends Drag
{
	public boolean clipping;
	private Drag[] nodes = new Drag[4];
	private short nodeCount;

	public final Drag getChild(int i)
	{
		return this.nodes[i];
	}

	public final short getChildCount()
	{
		return this.nodeCount;
	}

	public void setStyle(int style)
	{
		for (int i = 0; i < this.nodeCount; i++)
		{
			this.nodes[i].setStyle(style);
		}
	}

	/** Detaches every child. */
	public final void detachAll()
	{
		// Each setParent(null) removes the last child through removeChild, so nodeCount drops on
		// every pass and no child needs shifting.
		while (this.nodeCount > 0)
		{
			this.nodes[this.nodeCount - 1].setParent(null);
		}
	}

	final void addChild(Drag d)
	{
		if (this.nodeCount == this.nodes.length)
		{
			// Doubling never starts from 0, since the table starts with room for 4.
			Drag[] grown = new Drag[this.nodeCount * 2];
			System.arraycopy(this.nodes, 0, grown, 0, this.nodeCount);
			this.nodes = grown;
		}
		this.nodes[this.nodeCount++] = d;
	}

	final void removeChild(Drag d)
	{
		for (int i = 0; i < this.nodeCount; i++)
		{
			if (this.nodes[i] == d)
			{
				// Later children shift down to keep the drawing order. Only the first match is
				// removed.
				System.arraycopy(this.nodes, i + 1, this.nodes, i, this.nodeCount - i - 1);
				this.nodes[--this.nodeCount] = null;
				return;
			}
		}
	}

	/**
	 * Record layout (type 68): the node part (see Drag.load), a clipping byte (non-zero = clip),
	 * a compact-short child count, then that many inline objects (format 67), each attached as a child.
	 */
	public void load(ObjectReader r)
	{
		super.load(r);
		this.clipping = r.reader.readByte() != 0;
		int n = r.readCompactShort();
		for (int i = 0; i < n; i++)
		{
			Drag child = (Drag) r.readObject((byte) 67, true);
			// A null object is skipped; each child is appended, so file order is drawing order.
			if (child != null)
			{
				child.setParent(this);
			}
		}
	}

	public void draw(Canvas2 c)
	{
		// Every path below falls through to the matching subtraction at the end. An early return
		// would leave the translation shifted for every later sibling.
		c.translateX += this.x;
		c.translateY += this.y;
		short cx = c.clipX;
		short cy = c.clipY;
		short cw = c.clipWidth;
		short ch = c.clipHeight;
		boolean draw = true;
		if (this.clipping)
		{
			// Intersects this box, placed at the new translation, with the inherited clip.
			int left = c.translateX > cx ? c.translateX : cx;
			int top = c.translateY > cy ? c.translateY : cy;
			int right = c.translateX + this.width < cx + cw ? c.translateX + this.width : cx + cw;
			int bottom = c.translateY + this.height < cy + ch ? c.translateY + this.height : cy + ch;
			draw = right > left && bottom > top;
			if (draw)
			{
				c.setClip((short) (left - c.translateX), (short) (top - c.translateY), (short) (right - left), (short) (bottom - top));
			}
		}
		if (draw)
		{
			for (int i = 0; i < this.nodeCount; i++)
			{
				this.nodes[i].render(c);
			}
		}
		if (this.clipping)
		{
			// Restored while the translation still includes this node, because setClip adds the
			// current translation.
			c.setClip((short) (cx - c.translateX), (short) (cy - c.translateY), cw, ch);
		}
		c.translateX -= this.x;
		c.translateY -= this.y;
	}
}
