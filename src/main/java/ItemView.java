/**
 * Shows a sorted item list as a board of labels. link takes the list from getItems, and onEnter
 * fills the board through populate. onLeave drops the list and the added count. Subclasses supply
 * the list, the column count, the menu id and each label's level.
 */
public abstract class ItemView extends ActorScene {
	public SortedItemList items;
	public short addedCount;

	public ItemView(int id, int color) {
		super(id, color);
	}

	public void link() {
		super.link();
		this.items = this.getItems();
	}

	public void onEnter() {
		super.onEnter();
		this.rightSlider.setState(0, -84);
		this.populate();
	}

	public final void onLeave() {
		this.addedCount = 0;
		this.items = null;
		super.onLeave();
	}

	public abstract int getMenuId();

	/**
	 * Sets up the board for the list size and columns, adds one label per item in list order, then
	 * suspends the action.
	 */
	public void populate() {
		SortedItemList list;
		int size = (list = this.items).items.size();
		((BoardScreen)this.currentAction).setup(this, this.content, size, this.getColumns());

		for(int i = 0; i < size; ++i) {
			this.addItem((TextSpan)list.items.elementAt(i));
		}

		this.currentAction.suspend();
	}

	public void addItem(TextSpan span) {
		((BoardScreen)this.currentAction).addLabel(span.firstText, this.getLevel(span));
		// addedCount counts labels added since the last onLeave.
		++this.addedCount;
	}

	public BattleScreen2 createAction() {
		return new BoardScreen();
	}

	public abstract SortedItemList getItems();

	public int getLevel(TextSpan span) {
		return -1;
	}

	/**
	 * Key 17 records the highlighted item's primaryIndex as the list's selectedId before the menu
	 * permission check. With nothing selected the key goes to the base class.
	 */
	public final boolean isKeyBound(int key) {
		TextSpan span;
		if (key == 17 && (span = this.getSelected()) != null) {
			this.items.selectedId = span.primaryIndex;
			return this.checkPermission(this.getMenuId());
		} else {
			return super.isKeyBound(key);
		}
	}

	public abstract int getColumns();

	public TextSpan getSelected() {
		// Maps the board cursor back to the item at the same index. The list order and the board
		// order must stay the same.
		return (TextSpan)this.items.items.elementAt(((BoardScreen)this.currentAction).items.cursor);
	}
}
