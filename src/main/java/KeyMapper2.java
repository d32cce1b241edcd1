/**
 * Keeps a key mode, starting at 4, and applies that mode's slot assignments to the current canvas
 * state. setMode stores the new mode, rewrites the screen's slots, and returns the mode it
 * replaced.
 */
public final class KeyMapper2
{
	public int		mode;

	public KeyMapper2()	{
		this.mode = 4;
	}

	public final int setMode(int mode) {

		int previous = this.mode;

		this.mode = mode;

		GameScene screen = Compression.app.canvasState;

		// Modes 5, 2, 3 and 0 have their own slot sets. Any other value, the initial 4 included,
		// maps slots 13 and 14 to 5 and 6 and sets slot 22 to 0 and then 5.
		if(mode == 5) {

			screen.setSlot(13, 0);
			screen.setSlot(14, 0);

		} else if(mode == 2) {

			// In modes 2, 3 and 0 each slot is first set to 0 and then to its own number.
			screen.setSlot(22, 0);
			screen.setSlot(22, 22);
			screen.setSlot(21, 0);
			screen.setSlot(21, 21);
			screen.setSlot(23, 0);
			screen.setSlot(23, 23);
			screen.setSlot(19, 0);
			screen.setSlot(19, 19);
			screen.setSlot(25, 0);
			screen.setSlot(25, 25);
			screen.setSlot(22, 0);
			screen.setSlot(22, 22);

		} else if(mode == 3) {

			screen.setSlot(21, 0);
			screen.setSlot(21, 21);
			screen.setSlot(23, 0);
			screen.setSlot(23, 23);
			screen.setSlot(19, 0);
			screen.setSlot(19, 19);
			screen.setSlot(25, 0);
			screen.setSlot(25, 25);
			screen.setSlot(22, 0);
			screen.setSlot(22, 22);
			screen.setSlot(22, 0);
			screen.setSlot(22, 22);

		} else if(mode == 0) {

			screen.setSlot(18, 0);
			screen.setSlot(18, 18);
			screen.setSlot(19, 0);
			screen.setSlot(19, 19);
			screen.setSlot(20, 0);
			screen.setSlot(20, 20);
			screen.setSlot(21, 0);
			screen.setSlot(21, 21);
			screen.setSlot(22, 0);
			screen.setSlot(22, 22);
			screen.setSlot(23, 0);
			screen.setSlot(23, 23);
			screen.setSlot(24, 0);
			screen.setSlot(24, 24);
			screen.setSlot(25, 0);
			screen.setSlot(25, 25);
			screen.setSlot(26, 0);
			screen.setSlot(26, 26);

		} else {

			screen.setSlot(13, 5);
			screen.setSlot(14, 6);
			screen.setSlot(22, 0);
			screen.setSlot(22, 5);
		}

		return previous;
	}
}
