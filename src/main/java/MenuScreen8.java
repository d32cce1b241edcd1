public final class MenuScreen8 extends BoardScreen {

	public Cell textCell;

	public final boolean checkPermission(int key) {
		boolean handled = false;

		// Key 57 becomes the choice passed back to the scene on reset, and the screen starts closing
		// (phase 3).
		if (key == 57) {
			focusIndex = key;
			layoutBoxes();
			phase = 3;
			handled = true;
		}

		return handled || super.checkPermission(key);
	}

	/**
	 * The margin follows textCell, so textCell must be set before layout.
	 */
	public final short getTopMargin() {
		return (short) (textCell.height + 30);
	}

	public final void layoutItems() {
	}

	public final void setActive() {
		super.setActive();
		textCell.setEnabled(true);
	}

	public final void layoutBoxes() {
		super.layoutBoxes();
		textCell.setEnabled(false);
	}
}
