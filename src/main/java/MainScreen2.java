public final class MainScreen2 extends Form {

	public MainScreen2(int screenId) {
		super(screenId);
		init(screenId, 0, 0);
	}

	public final int getScreenId() {
		return 25;
	}

	/**
	 * Key -22 closes the screen with exit code 3, the same way as other screens' close keys.
	 */
	public final boolean handleKey(int keyCode) {

		boolean handled = false;

		if (keyCode == -22) {
			content = keyCode;

			layoutBoxes();

			exitCode = 3;

			handled = true;
		}

		return handled || super.handleKey(keyCode);
	}

	public final boolean isFullscreen() {
		return true;
	}

	public final boolean isTransparent() {
		return true;
	}

}
