public final class TickListener extends Animator
{

	/**
	 * Marks slot 0 of the first save record as holding data, then runs the scene's exit hook, which saves.
	 */
	public final void play(int step) {

		GameScreen2 screen = (GameScreen2) Compression.app.canvasState;

		((GameScreen2) Compression.app.canvasState).party.recordSets[0].getSlot(0).hasData = true;

		System.currentTimeMillis();

		screen.onExit();
	}

	public final void stop() {}
}
