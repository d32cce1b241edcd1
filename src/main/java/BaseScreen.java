/**
 * Lays out a scrolling item list inside the frame group, with a side menu and a two-button footer
 * attached to it. layoutAll places the list at x 15 below the top margin, 196 wide and as tall as
 * its last item plus 15, capped by the screen height. It then hangs the side menu and a footer,
 * built on the first call, inside the list. adjustFooter later grows the list to the side menu's
 * height plus the footer, and setActive and layoutBoxes switch the list and panel between enabled
 * and disabled. dispose clears the items, detaches the children and nulls the fields.
 */
public abstract class BaseScreen extends BattleScreen2 {

	public ItemList list = new ItemList();
	public Container sideMenu = new Container();

	private Container footer;

	public BaseScreen(int screenId) {
		super(screenId);
		list.wrap = true;
		sideMenu.clipping = true;
	}

	/**
	 * Tears down children before detaching, and does nothing to the fields when list is already
	 * null, so a second call only reaches the superclass.
	 */
	public void dispose() {
		if (list != null) {
			Compression.clearAll(list);
			list.count = 0;

			if (footer != null) {
				Compression.clearItems(footer);
				footer = null;
			}

			if (sideMenu != null) {
				sideMenu.setParent((Container) null);
				sideMenu = null;
			}

			list.setParent((Container) null);
			list = null;
		}

		super.dispose();
	}

	public final boolean dispatchEvent(Drag source, int type, int code) {
		return super.dispatchEvent(source, type, code);
	}

	public final void onOpened() {
		list.invalidate();
	}

	public void layoutAll() {
		super.layoutAll();

		if (footer == null) {
			footer = new Container();
			// The footer is built only on the first layout and reused after that; the lines below
			// read its children 0 and 1 as the left and right buttons.
			RecordCache.buildTwoPanels(footer, true, 6, 6, 0, 0);
		}

		list.setEnabled(false);
		list.setParent(frameGroup);
		list.setPosition((short) 15, getTopMargin());

		// Height is the content bottom plus 15, capped by the space under the top margin. With
		// this.height 200 and a top margin of 40, maxHeight is 200 - 40 - 12 - 6 = 142, so a last
		// item ending at 160 (175 with padding) is clipped to 142.
		short height = (short) (getLastChildBottom() + 15);
		short maxHeight = (short) (this.height - getTopMargin() - 12 - 6);

		if (height > maxHeight) {
			height = maxHeight;
		}

		list.setSize((short) 196, height);

		sideMenu.setSize(list.width, (short) 0);
		sideMenu.setParent(list);
		list.attachedMenu = sideMenu;
		footer.setParent(list);
		footer.setSize(list.width, (short) 15);
		footer.setPosition((short) 0, (short) (list.height - footer.height));

		Drag leftButton = footer.getChild(0);
		Drag rightButton = footer.getChild(1);

		// The two buttons meet at the list's centre: the left one ends at width / 2 and the right
		// one starts there, at 98 for the 196-wide list.
		leftButton.setPosition((short) (list.width / 2 - leftButton.width), leftButton.y);

		rightButton.setPosition((short) (list.width / 2), rightButton.y);
	}

	public final void onMessage(CString text) {
		Cell c = panel;
		CString copy = new CString(text);
		copy.toUpperCase();
		RecordCache.configureScreenShort(c, copy, loadFont(0), c.align, false, (short) 196);
		c.setPosition((short) 15, (short) 20);
		c.setEnabled(false);
	}

	public final void setContentHeight(short contentHeight) {
		super.setContentHeight(contentHeight);

		Drag area = frameGroup;
		area.setPosition((short) ((this.width - area.width) / 2), (short) ((this.height - area.height - 6) / 2));
	}

	public final void adjustFooter() {
		int buttonSize = 15;

		// The list grows only when its content reaches below the side menu. The footer's height
		// replaces the default 15 only when both the footer and its first button are visible.
		if (getLastChildBottom() > sideMenu.height) {
			boolean hasButtons = footer.getChild(0).visible && footer.visible;

			if (hasButtons) {
				buttonSize = footer.height;
			}

			list.setSize(list.width, (short) (sideMenu.height + buttonSize));
			footer.setPosition((short) 0, (short) (list.height - footer.height));
		}

		resize(list.height);
	}

	public final short getLastChildBottom() {
		// Needs list.count of at least 1. The bottom edge of the last item is taken as the content
		// height.
		Drag child = list.items[list.count - 1];

		return (short) (child.y + child.height);
	}

	public final short getBottomMargin() {
		return 0;
	}

	public final SpriteFrame getTopSlot() {
		return (SpriteFrame) Assets.assets.nextValue(5);
	}

	public final SpriteFrame getBottomSlot() {
		return (SpriteFrame) Assets.assets.nextValue(4);
	}

	public final void loadBackground() {
	}

	public final void loadFrame() {
	}

	public final void clearItems() {
		Compression.clearAll(list);
		list.count = 0;

		// Iterates from the last child, so that if detaching removes a child from sideMenu, the
		// lower indices still to be visited keep their positions.
		for (int i = sideMenu.getChildCount() - 1; i >= 0; i--) {
			sideMenu.getChild(i).setParent((Container) null);
		}
	}

	public void setActive() {
		super.setActive();

		list.setEnabled(true);
		list.invalidate();
		panel.setEnabled(true);
	}

	public void layoutBoxes() {
		super.layoutBoxes();

		list.setEnabled(false);
		panel.setEnabled(false);
	}

}
