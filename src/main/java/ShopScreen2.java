/**
 * Shop list built on the secondary item list, 10 columns wide. It marks items that are new since
 * the last visit. slots2[1] keeps the highest primaryIndex seen so far.
 */
public final class ShopScreen2 extends ItemView {
	public ShopScreen2() {
		super(56, 1015839);
	}

	public final void onEnter() {
		// An empty list sends command 53 instead of opening the screen.
		if (((GameScreen2)Compression.app.canvasState).secondaryList.items.size() == 0) {
			((GameScreen2)Compression.app.canvasState).inputs.dispatchCommand(53);
		} else {
			super.onEnter();
			this.leftSlider.setState(4, 17);
			this.rightSlider.setState(0, -84);
			// super.onEnter has already filled the board, so getLevel compared items against the
			// old maximum first. If the maximum was 5 and the list goes up to 8, items 6 to 8 got
			// level 3. Only after that does the maximum become 8.
			int lastIndex = ((TextSpan)this.items.items.elementAt(this.items.items.size() - 1)).primaryIndex;
			int[] maxIndices;
			if (lastIndex > (maxIndices = ((GameScreen2)Compression.app.canvasState).slots2)[1]) {
				maxIndices[1] = lastIndex;
			}

		}
	}

	public final int getLevel(TextSpan span) {
		int maxIndex = ((GameScreen2)Compression.app.canvasState).slots2[1];
		int level = super.getLevel(span);
		if (span.primaryIndex > maxIndex) {
			level = 3;
		}

		return level;
	}

	public final boolean canHandle(int action) {
		// Action 1 is allowed only while flag 1 is set in the first record set, and choosing it
		// pushes 5 onto that set.
		if (action == 1) {
			return ((GameScreen2)Compression.app.canvasState).party.recordSets[0].isSet(1);
		} else {
			return super.canHandle(action);
		}
	}

	public final void onSelect(int action) {
		if (action == 1) {
			((GameScreen2)Compression.app.canvasState).party.recordSets[0].push(5);
		}

	}

	public final SortedItemList getItems() {
		return ((GameScreen2)Compression.app.canvasState).secondaryList;
	}

	public final int getMenuId() {
		return 43;
	}

	public final int getColumns() {
		return 10;
	}
}
