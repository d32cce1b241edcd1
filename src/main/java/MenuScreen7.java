/**
 * Menu dialog with up to ten selectable rows inside a clipped scrolling viewport; keys holds the
 * value sent for each row and selected indexes both arrays.
 */
public class MenuScreen7 extends DialogBox
{

	private Background listBackground;
	
	private FrameSprite cursor;
	
	private ToggleButton upArrow, downArrow;
	
	public ToggleButton[] items;

	private TextArea scroller;
	
	private Container viewport;

	private Container content;
	
	private FrameSprite highlight;
	
	public short[] keys;
	
	private int itemCount;

	public int selected;
	
	public MenuScreen7(int id)
	{
		super(id);
		// Fixed capacity of ten: addItem does not check itemCount, so an eleventh row would throw
		// ArrayIndexOutOfBoundsException.
		this.items = new ToggleButton[10];
		this.keys = new short[10];
		this.listBackground = new Background();
		this.cursor = new FrameSprite();
		this.highlight = new FrameSprite();
		this.upArrow = new ToggleButton();
		this.downArrow = new ToggleButton();
		this.viewport = new Container();
		this.content = new Container();
		schedule(id, 0, 0);

		for (int j = 0; j < 10; j++)
		{
			this.items[j] = null;
			this.keys[j] = 0;
		}
		
		// Clipping the viewport is what hides rows scrolled out of view; content moves inside it.
		this.viewport.clipping = true;
		this.viewport.setParent(this.frameGroup);
		this.content.setParent(this.viewport);
		this.listBackground.setParent(this.content);
	}

	public void dispose()
	{
		this.items = null;
		this.keys = null;
		if (this.cursor != null)
		{
			this.cursor.setParent(null);
			this.cursor = null;
		}
		if (this.highlight != null)
		{
			this.highlight.setParent(null);
			this.highlight = null;
		}
		if (this.upArrow != null)
		{
			this.upArrow.setParent(null);
			if (this.upArrow.getChildCount() > 0)
			{
				this.upArrow.getChild(0).setParent(null);
			}
			this.upArrow = null;
		}
		if (this.downArrow != null)
		{
			this.downArrow.setParent(null);
			if (this.downArrow.getChildCount() > 0)
			{
				this.downArrow.getChild(0).setParent(null);
			}
			this.downArrow = null;
		}
		super.dispose();
	}	
	
	public void onTick(int time, int delta)
	{
		// Shows the list once phase 1 has run past 318 and the content is not shown yet.
		if ((this.phase == 1) && (this.progress > 318) && (!this.content.visible))
		{
			setActive(true);
		}
		super.onTick(time, delta);
	}

	/**
	 * Only phase 2 takes input: 61 and 62 are the arrow button codes, -1 chooses the current row,
	 * 65 and up are row codes set by addItem.
	 */
	public final boolean checkPermission(int key)
	{
		boolean handled = false;
		if (this.phase == 2)
		{
			if (key == 62)
			{
				onKeyDown(2);
				handled = true;
			}
			if (key == 61)
			{
				onKeyDown(1);
				handled = true;
			}
			if (key == -1)
			{
				// A key pressed outside phase 2 sets dirty, so the first press after it is
				// swallowed instead of closing the menu.
				if (!this.dirty)
				{
					closeMenu();
				}
				this.dirty = false;
				handled = true;
			}
			if (key >= 65)
			{
				if (!this.dirty)
				{
					// Row codes start at 65, so code 67 selects row 2.
					this.selected = (key - 65);
					closeMenu();
				}
				this.dirty = false;
				handled = true;
			}
		}
		return handled;
	}
	
	public final boolean dispatchEvent(Drag source, int type, int code)
	{
		boolean handled;
		if (super.dispatchEvent(source, type, code))
		{
		  handled = true;
		}
		else
		{
		  handled = false;
		}
		return handled;
	}
	
	public final void onMessage(CString msg)
	{
		// The text area is created here, so layoutAll, setActive and getTopMargin must only run
		// after a message has arrived.
		this.scroller = (TextArea)((GameScreen2) Compression.app.canvasState).viewPool.acquire(35, 1212453, 0, 0);
		this.scroller.setParent(this.frameGroup);
		this.scroller.setContent(msg, (short) 230, 2);
	}

	public final boolean onKeyDown(int key)
	{
		boolean moved = false;
		
		if (this.phase == 2)
		{
		
			if (key == 1)
			{
				moved = true;
				int i = 0;
				// Clamps at row 0; moving up from row 1 also yields 0 through the default.
				if (this.selected - 1 > 0)
				{
					i = this.selected - 1;
				}
				this.selected = i;
			}
			else if (key == 2)
			{
				moved = true;
				int i;
				// Clamps at the last row; with itemCount 0 this gives -1, which layoutRows would
				// then index.
				if (this.itemCount - 1 < this.selected + 1)
				{
					i = this.itemCount - 1;
				}
				else
				{
					i = this.selected + 1;
				}
				this.selected = i;
			}
			if (moved == true)
			{
				layoutRows();
			}
		}
		
		// Marks input that arrived outside phase 2 so checkPermission ignores the next choice.
		if (this.phase != 2)
		{
			this.dirty = true;
		}

		return moved;
	}
	
	public int getTypeId()
	{
		return 3;
	}

	public final void setFocused(boolean shown)
	{
		super.setFocused(shown);
		boolean focused = isFocused();
		if ((this.upArrow != null) && (this.downArrow != null))
		{
			this.upArrow.mode = ((byte)(focused ? 9 : 0));
			this.downArrow.mode = ((byte)(focused ? 9 : 0));
		}
	}

	public final void addItem(CString caption, int key)
	{
		this.items[this.itemCount] = new ToggleButton();
		this.items[this.itemCount].mode = 15;
		this.items[this.itemCount].setEnabled(true);
		// Button code is 65 plus the row index, matching the decoding in checkPermission.
		this.items[this.itemCount].command = (short) (65 + this.itemCount);
		this.keys[this.itemCount] = (short) key;
		Background background = new Background();
		background.setParent(this.items[this.itemCount]);
		background.setColor(RecordCache.makeShortArray3(255, 250, 242));
		TextMeasurer font = loadFont(2);
		Drag label = RecordCache.newCell(new CString(caption), font, this.items[this.itemCount], true, (byte)0, (short)207);
		// Row size comes from the label: eight pixels of padding beside the text width, label
		// height for height.
		background.setSize((short)(8 + label.width), (short)label.height);
		this.items[this.itemCount].setSize(background.width, background.height);
		// Indents the label by eight and centres it vertically in the row.
		label.setPosition((short)8, (short)((this.items[this.itemCount].height - label.height) / 2));
		this.items[this.itemCount].setParent(this.content);
		this.itemCount += 1;
	}

	public final boolean isPastLimit()
	{
	  boolean pastLimit;
	  if ((super.isPastLimit()) && (this.content.visible))
	  {
	    pastLimit = true;
	  }
	  else
	  {
	    pastLimit = false;
	  }
	  return pastLimit;
	}	
	
	public void layoutAll()
	{
		super.layoutAll();
		ObjectReader reader = Assets.reader;
		Container arrowBar = new Container();
		
		// Arrow sprites are built only once; a later layoutAll reuses the existing child.
		if (this.upArrow.getChildCount() == 0)
		{
			FrameSprite upSprite = new FrameSprite();
			upSprite.frame = (SpriteFrame)reader.nextValue(7);
			upSprite.setFrame(upSprite.frameIndex);
			upSprite.setFrame(0);
			upSprite.setParent(this.upArrow);
			this.upArrow.setSize(upSprite.width, upSprite.height);
			this.upArrow.setEnabled(true);
			// Codes 61 and 62 are the ones checkPermission maps to moving up and down.
			this.upArrow.command = 61;
			this.upArrow.mode = 9;
		}
		
		if (this.downArrow.getChildCount() == 0)
		{
			FrameSprite downSprite = new FrameSprite();
			downSprite.frame = (SpriteFrame)reader.nextValue(9);
			downSprite.setFrame(downSprite.frameIndex);
			downSprite.setFrame(0);
			downSprite.setParent(this.downArrow);
			this.downArrow.setSize(downSprite.width, downSprite.height);
			this.downArrow.setEnabled(true);
			this.downArrow.command = 62;
			this.downArrow.mode = 9;
		}
		
		drawFrame(getIconId(), 6);
		drawFrame(getIconId(), 8);
		drawFrame(getIconId(), 10);
		
		SpriteFrame arrowFrame = (SpriteFrame) reader.nextValue(5);
		FrameSprite marker = this.highlight;
		marker.frame = arrowFrame;
		marker.setFrame(marker.frameIndex);
		this.highlight.setFrame(0);
		
		this.scroller.layoutText(true, (short) 106, this.dialogStyle == 2 ? 4 : 3);
		this.scroller.setPosition((short) 0, (short) 0xB);

		Container titleBox = this.titleGroup;
		TextMeasurer font = loadFont(0);
		// Footer height is twice the font metric at index 1.
		int footer = ((LookupTable) font.fontMetrics).metrics[1] << 1;
		byte baseline = ((LookupTable) font.fontMetrics).metrics[2];

		// The text is taller than the footer area: show the cursor below it
		if (this.scroller.height > footer - baseline)
		{
			arrowFrame = getTopSlot();
			this.cursor.setParent(titleBox);
			this.cursor.setVisible(true);
			FrameSprite arrowSprite = this.cursor;
			arrowSprite.frame = arrowFrame;
			arrowSprite.setFrame(arrowSprite.frameIndex);
			this.cursor.setFrame(3);
			this.cursor.hideAll();
			// The cursor spans to 47 pixels above the text bottom plus 2 and sits 47 pixels down.
			this.cursor.setSize((short) (111 + arrowFrame.getRight(2) + arrowFrame.getRight(0)), (short) (this.scroller.y + this.scroller.height - 47 + 2));
			this.cursor.setPosition((short) 0, (short) 47);
			titleBox.setSize(titleBox.width, (short) (this.cursor.y + this.cursor.height));
		}
		else
		{
			this.cursor.setParent(null);
			this.cursor.setVisible(false);
			// Without the cursor the title sits directly below its third child.
			titleBox.setSize(titleBox.width, (short) (titleBox.getChild(2).height + titleBox.getChild(2).y));
		}

		this.upArrow.setParent(arrowBar);
		this.downArrow.setParent(arrowBar);

		// Rows must be laid out before the viewport height is passed to resize and before arrows
		// are placed.
		layoutRows();
		resize(this.viewport.height);
		this.highlight.setParent(this.frameGroup);
		arrowBar.setParent(this.frameGroup);
		arrowBar.setSize(this.frameGroup.width, this.upArrow.height);
		layoutArrows();
		// The list stays hidden until onTick turns it on.
		setActive(false);
		RecordCache.getAnimators()[23].play(0);
	}

	public void reset()
	{
		// The text area goes with the menu, as MenuScreen.reset disposes its own: a reset one would
		// stay hidden in the pool and the story screen's phase-0 loop would load it and wait for it.
		if (this.scroller != null)
		{
			this.scroller.dispose();
			this.scroller = null;
		}
		
		// Resets the selection so the next menu starts on row 0.
		this.selected = 0;
		super.reset();
	}

	public final void clearItems()
	{
		for (int j = 0; j < 10; j++)
		{
			if (this.items[j] != null)
			{
				// Detaches each child before the button so the background and label are not left
				// attached; from the last one, as each detach shifts the later children down.
				for (int k = this.items[j].getChildCount() - 1; k >= 0; k--)
				{
					this.items[j].getChild(k).setParent(null);
				}

				this.items[j].setParent(null);
				this.items[j] = null;
			}
		}
		this.itemCount = 0;
	}

	public void setActive()
	{
		super.setActive();
		layoutArrows();
		this.scroller.open();
		this.scroller.refreshRows();
	}

	/**
	 * Closes the menu after a row is chosen (closing transition; close() then sends the row's key).
	 * Not Task.finish(), which BattleScreen2.close() calls to end the view.
	 */
	public void closeMenu()
	{
		clearItems();
		layoutBoxes();
		this.phase = 3;
	}

	public final short getContentBottom()
	{
		// getContentTop plus the title box height, less the cursor and subtitle heights and a 2 pixel
		// gap.
		int bottom = getContentTop() + this.titleGroup.height;
		short cursorHeight;
		if (this.cursor.visible)
		{
			cursorHeight = this.cursor.height;
		}
		else
		{
			cursorHeight = 0;
		}
		int rest = bottom - cursorHeight;
		short subtitleHeight;
		if (this.menu == null)
		{
			subtitleHeight = 0;
		}
		else
		{
			subtitleHeight = this.menu.height;
		}
		return (short) (rest - subtitleHeight - 2);
	}

	public final SpriteFrame getTopSlot()
	{
		return (SpriteFrame) Assets.reader.nextValue(4);
	}

	public final short getContentTop()
	{
		short subtitleHeight;
		if (this.menu == null)
		{
			subtitleHeight = 0;
		}
		else
		{
			subtitleHeight = this.menu.height;
		}
		int top = subtitleHeight + 6 - this.titleGroup.height;
		short cursorHeight;
		if (this.cursor.visible)
		{
			cursorHeight = this.cursor.height;
		}
		else
		{
			cursorHeight = 0;
		}
		int minTop = top - cursorHeight - 2;
		int limit = this.height - 6 - this.baseHeight;
		// Limit is capped at 167 and the larger of limit and minTop is returned.
		if (167 < limit)
		{
			limit = 167;
		}
		int result = minTop;
		if (limit > minTop)
		{
			result = limit;
		}
		return (short) result;
	}

	public final short getTopMargin()
	{
		int bottom = this.scroller.y + this.scroller.height;
		// Never less than 47, so the list starts at least 47 pixels down even with short text.
		if (47 > bottom)
		{
			bottom = 47;
		}
		return (short) bottom;
	}

	public final short getTextIndent()
	{
		return 8;
	}

	public final short getBottomMargin()
	{
		return 23;
	}

	public final short getContainerOffsetLeft()
	{
		return 106;
	}

	// Lays out the rows, highlights the selected one and scrolls it into view
	public final void layoutRows()
	{

		// Viewport starts 9 pixels below the text area bottom.
		int viewportY = getTopMargin() + 9;
		int top = 1;
		
		this.viewport.setPosition((short)0, (short)(viewportY));
		this.content.setPosition((short)0, (short)(0));
		this.listBackground.setPosition((short) 7, (short) 0);
		
		for (int i = 0; i < this.itemCount; i++)
		{
			Background back = (Background) this.items[i].getChild(0);
			// Selected row gets a style dependent colour; the others use the same colour addItem
			// gave them.
			short[] color = this.selected == i ? this.dialogStyle != 2 ? RecordCache.makeShortArray3(231, 235, 241) : RecordCache.makeShortArray3(250, 235, 242) : RecordCache.makeShortArray3(255, 250, 242);
			back.setColor(color);
			Cell cell = (Cell) this.items[i].getChild(1);
			byte fontIndex = 2;
			
			if (this.selected == i)
			{
				if (this.selected == i)
				{
					fontIndex = 4;
				}
			}
			
			TextMeasurer font = loadFont(fontIndex);
			cell.setFont(font);
			this.items[i].setPosition((short) 7, (short)(top));
			if ((this.highlight != null) && (this.selected == i))
			{
				this.highlight.setVisible(true);
				Drag lineLabel = this.items[this.selected].getChild(1);
				// Centres the highlight on the selected label using the font height from metrics 1
				// minus metrics 2 minus 1.
				this.highlight.setPosition((short) 0, (short) (lineLabel.y + this.items[i].getScreenY() - this.frameGroup.getScreenY() - (this.highlight.height - (((LookupTable) font.fontMetrics).metrics[1] - ((LookupTable) font.fontMetrics).metrics[2] - 1)) / 2));
			}
			// Each row takes its height plus a 1 pixel gap; top ends as the total list height.
			top += 1 + this.items[i].height;
		}
		this.content.setSize(this.borderGroup.width, (short)(top));
		this.listBackground.setColor(this.dialogStyle != 2 ? RecordCache.makeShortArray3(190, 210, 243) : RecordCache.makeShortArray3(231, 200, 207));
		this.listBackground.setSize((short) 215, (short)(top));
		short headerOffset = (short) (6 + 2 + ( this.menu == null ? 0 : this.menu.height ) - ( this.titleGroup.height - ( this.cursor.visible == true ? this.cursor.height : 0 ) ));
		
		// The list does not fit: shrink the viewport and scroll the selection into it
		if (headerOffset + getTopMargin() + top + 23 + 6 > this.height - 6 + 12)
		{
			top = this.height - headerOffset - getTopMargin() - 23 - 12;
			int selectedBottom = this.items[this.selected].y + this.items[this.selected].height;
			if (selectedBottom > top)
			{
				this.content.setPosition((short) 0, (short) (this.content.y - (selectedBottom - top)));
				TextMeasurer font = loadFont(4);
				Drag lineLabel = this.items[this.selected].getChild(1);
				// Recomputed with font 4, the selected row font, because content moved.
				this.highlight.setPosition((short) 0, (short) (lineLabel.y + this.items[this.selected].getScreenY() - this.frameGroup.getScreenY() - (this.highlight.height - (((LookupTable) font.fontMetrics).metrics[1] - ((LookupTable) font.fontMetrics).metrics[2] - 1)) / 2));
			}
		}
		
		this.viewport.setSize(this.borderGroup.width, (short)(top));
		for (int i = 0; i < this.itemCount; i++)
		{
			Drag lineLabel = this.items[i].getChild(1);
			int rowTop = this.items[i].y + this.content.y;
			int rowBottom = rowTop + (this.items[i].height - 1);
			// A label shows only when its whole row lies inside the viewport; partly visible rows
			// are hidden.
			boolean fullyShown = (rowTop >= 0) && (rowBottom <= this.viewport.height - 1);
			lineLabel.setVisible(fullyShown);
		}
		
		layoutArrows();
	}
	
	public final void loadBackground()
	{
		// Palette 23 recolours the back border's loader (slot 3), as MenuScreen.loadBackground does
		// with its frame index; the panel width (getPanelWidth) is no asset slot.
		drawFrame(23, 3);
	}

	public void layoutBoxes()
	{
		super.layoutBoxes();
		setActive(false);
		if (this.scroller != null)
		{
			this.scroller.setVisible(false);
		}
	}	
	
	public void sendCommand()
	{
		((GameScreen2)Compression.app.canvasState).session.handleCommand((byte) 3, this.keys[this.selected]);
		RecordCache.getAnimators()[23].stop();
	}

	private void setActive(boolean shown)
	{
		this.content.setVisible(shown);
		this.listBackground.setVisible(shown);
		this.highlight.setVisible(shown);
		this.upArrow.setVisible(shown ? canScroll() : false);
		this.downArrow.setVisible(shown ? canScroll() : false);
		this.upArrow.parent.setVisible(shown ? canScroll() : false);
	}

	private void layoutArrows()
	{
		Drag child = this.upArrow.parent;
		child.setPosition(child.x, (short) (this.frameGroup.height - child.height));
		// Left arrow sits at half the child x, right arrow at that point; both bottom aligned with
		// the child.
		this.upArrow.setPosition((short) (child.width / 2 - this.upArrow.width), (short) (child.height - this.upArrow.height));
		this.downArrow.setPosition((short) (child.width / 2), (short) (child.height - this.downArrow.height));

		// Up is disabled on the first row and down on the last; frame 2 is the disabled look.
		boolean canMoveUp = this.selected != 0;
		boolean canMoveDown = this.selected != this.itemCount - 1;
		
		FrameSprite upSprite = (FrameSprite) this.upArrow.getChild(0);
		FrameSprite downSprite = (FrameSprite) this.downArrow.getChild(0);
		upSprite.setFrame(canMoveUp ? 0 : 2);
		downSprite.setFrame(canMoveDown ? 0 : 2);
		this.upArrow.setEnabled(canMoveUp);
		this.downArrow.setEnabled(canMoveDown);
	}

	private boolean canScroll()
	{
		boolean scrollable;
		if (this.viewport.height < this.content.height)
		{
			scrollable = true;
		}
		else
		{
			scrollable = false;
		}
		return scrollable;
	}
	
	private int getIconId()
	{
		int i;
		switch (this.dialogStyle)
		{
		case 2:
			// Style 2 uses icon 22, every other style 21.
			i = 22;
			break;
		default:
			i = 21;
		}
		return i;
	}
}
