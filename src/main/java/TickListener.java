public final class TickListener extends Animator
{

	/**
	 * Marks the first party entry active before the screen is created.
	 */
	public final void play(int step) {

		GameScreen2 screen = (GameScreen2) Compression.app.canvasState;

		((GameScreen2) Compression.app.canvasState).party.screens[0].getSlot(0).hasData = true;

		System.currentTimeMillis();

		screen.onExit();
	}

	public final void stop() {}
}
