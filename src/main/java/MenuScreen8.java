public final class MenuScreen8 extends BoardScreen {

	public Cell panel5;

	public final boolean checkPermission(int key) {
		boolean handled = false;

		// Key 57 closes the screen with exit code 3, storing the key in content first.
		if (key == 57) {
			focusIndex = key;
			layoutBoxes();
			phase = 3;
			handled = true;
		}

		return handled || super.checkPermission(key);
	}

	/**
	 * The margin follows panel5, so panel5 must be set before layout.
	 */
	public final short getMarginLeft() {
		return (short) (panel5.height + 30);
	}

	public final void layoutItems() {
	}

	public final void setActive() {
		super.setActive();
		panel5.setEnabled(true);
	}

	public final void layoutBoxes() {
		super.layoutBoxes();
		panel5.setEnabled(false);
	}
}
