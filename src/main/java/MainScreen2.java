public final class MainScreen2 extends FormScreen {

	public MainScreen2(int screenId) {
		super(screenId);
		schedule(screenId, 0, 0);
	}

	public final int getTypeId() {
		return 25;
	}

	/**
	 * Key -22 is kept as the selection and starts closing (phase 3), like other screens' close keys.
	 */
	public final boolean checkPermission(int keyCode) {

		boolean handled = false;

		if (keyCode == -22) {
			focusIndex = keyCode;

			layoutBoxes();

			phase = 3;

			handled = true;
		}

		return handled || super.checkPermission(keyCode);
	}

	public final boolean isModal() {
		return true;
	}

	public final boolean hasBackdrop() {
		return true;
	}

}
