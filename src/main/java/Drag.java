/**
 * Base scene node: a box (x, y, width, height) inside its parent Container, drawn through Canvas2.
 * Events travel from a node up its parent chain (post); animation tracks reach it through onEvent.
 */
public class Drag extends Listener
{
	public short x;
	public short y;
	public short width;
	public short height;
	public Container parent;
	public boolean visible = true;
	public boolean focused;

	public void setPosition(short x, short y)
	{
		if (x != this.x || y != this.y)
		{
			// Both the old box and the new box are marked, so the vacated area is repainted too.
			invalidate();
			this.x = x;
			this.y = y;
			invalidate();
		}
	}

	public void setSize(short w, short h)
	{
		if (w != this.width || h != this.height)
		{
			invalidate();
			this.width = w;
			this.height = h;
			invalidate();
		}
	}

	public final void setBounds(short x, short y, short w, short h)
	{
		setPosition(x, y);
		setSize(w, h);
	}

	public void setVisible(boolean v)
	{
		if (v != this.visible)
		{
			this.visible = v;
			invalidate();
		}
	}

	/**
	 * Detaches from the old parent and appends this node as the last child of p; null only detaches,
	 * and a detached node gives up the key focus it holds.
	 */
	public final void setParent(Container p)
	{
		if (this.parent != null)
		{
			// Focus is given up only on a plain detach, not when moving to another parent.
			if (p == null)
			{
				dismiss();
			}
			// Marked while still attached, because invalidate only reaches the screen for nodes
			// inside a scene.
			invalidate();
			this.parent.removeChild(this);
		}
		this.parent = p;
		if (p != null)
		{
			p.addChild(this);
			// Marks the new place now that the node belongs to the new tree.
			invalidate();
		}
	}

	/** Draws this node at the canvas translation; the base node draws nothing. */
	public void draw(Canvas2 c)
	{
	}

	/** Draws this node when it is visible. */
	public final void render(Canvas2 c)
	{
		if (this.visible)
		{
			draw(c);
		}
	}

	/**
	 * Record layout of the node part (every node type starts with it):
	 * x, y, width, height as compact shorts, then one flag byte (bit 0 = hidden).
	 */
	public void load(ObjectReader r)
	{
		this.x = r.readCompactShort();
		this.y = r.readCompactShort();
		this.width = r.readCompactShort();
		this.height = r.readCompactShort();
		// Bit 0 set means hidden; the other bits are ignored.
		this.visible = (r.reader.readByte() & 1) == 0;
	}

	/**
	 * Animation channel callback. Channel 1 is the position and channel 2 the size. When fromAnim is
	 * set the track's values are applied, otherwise the current values are written into the track's
	 * offset slots values[4..7].
	 */
	public void onEvent(int channel, boolean fromAnim, ShapeState st)
	{
		if (channel == 1 || channel == 2)
		{
			if (fromAnim)
			{
				short[] r = st.getRect();
				if (channel == 1)
				{
					setPosition(r[0], r[1]);
				}
				else
				{
					setSize(r[0], r[1]);
				}
			}
			else
			{
				// Only slots 4 and 5 are written here: x and y for channel 1, width and height for
				// channel 2.
				st.values[4] = channel == 1 ? this.x : this.width;
				st.values[5] = channel == 1 ? this.y : this.height;
			}
		}
	}

	/** Handles a UI event sent by src; returns true when it is consumed. */
	public boolean dispatchEvent(Drag src, int type, int code)
	{
		return false;
	}

	/** Offers the event to this node, then to each parent in turn, until one consumes it. */
	public final void post(Drag src, int type, int code)
	{
		// Stops at the first node that consumes the event; an event that no node consumes is
		// dropped after the root.
		for (Drag d = this; d != null; d = d.parent)
		{
			if (d.dispatchEvent(src, type, code))
			{
				return;
			}
		}
	}

	/** Node that takes input for this one. */
	public Drag getTarget()
	{
		return this;
	}

	/** True when focus is this node or lies inside it. */
	public final boolean isFocusedIn(Drag focus)
	{
		for (Drag d = focus; d != null; d = d.parent)
		{
			if (d == this)
			{
				return true;
			}
		}
		return false;
	}

	/** Focus-change hook. */
	public void setFocused(boolean f)
	{
		this.focused = f;
	}

	public final boolean isFocused()
	{
		return this.focused;
	}

	/** Gives up the input focus: when the scene's key receiver lies inside this node, the scene takes it back. */
	public void dismiss()
	{
		GameScene scene = Compression.app != null ? Compression.app.canvasState : null;
		// Only a receiver inside this node is affected; focus held elsewhere stays put.
		if (scene != null && isFocusedIn(scene.owner))
		{
			scene.owner.setFocused(false);
			// The scene itself becomes the key receiver again.
			scene.owner = scene;
		}
	}

	public final short getScreenX()
	{
		int sx = 0;
		for (Drag d = this; d != null; d = d.parent)
		{
			// Adds every ancestor's offset, the root's included; a node at x 5 inside a container
			// at x 10 gives 15.
			sx += d.x;
		}
		return (short) sx;
	}

	public final short getScreenY()
	{
		int sy = 0;
		for (Drag d = this; d != null; d = d.parent)
		{
			sy += d.y;
		}
		return (short) sy;
	}

	public int getInsetX()
	{
		return 0;
	}

	public int getInsetY()
	{
		return 0;
	}

	/** Style hook; Cell keeps the value and Container passes it to its children. */
	public void setStyle(int style)
	{
	}

	/**
	 * Repaint request: adds this node's screen box to the painter's dirty list. Only a node inside
	 * a scene is on screen; detached nodes (such as the parts a font draws with) add nothing.
	 */
	public void invalidate()
	{
		Canvas2 c = Compression.overlay;
		Drag root = this;
		while (root.parent != null)
		{
			root = root.parent;
		}
		// Zero-size nodes and nodes outside a GameScene tree add no dirty rectangle.
		if (c != null && this.width > 0 && this.height > 0 && root instanceof GameScene)
		{
			c.addDirtyRect(getScreenX(), getScreenY(), this.width, this.height);
		}
	}

	/** Places the node at {x, y} (RecordCache.computeOffsets). */
	public void setOffsets(short[] xy)
	{
		setPosition(xy[0], xy[1]);
	}

	/** Sizes the node to {width, height} (RecordCache.computeBaseOffsets). */
	public void setBaseOffsets(short[] wh)
	{
		setSize(wh[0], wh[1]);
	}
}
