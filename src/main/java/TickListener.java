public final class TickListener extends Animator
{

	/**
	 * Marks the first party entry active before the screen is created.
	 */
	public final void play(int step) {

		GameScreen2 screen = (GameScreen2) Compression.app.screen;

		((GameScreen2) Compression.app.screen).party.slots[0].getEntry(0).active = true;

		System.currentTimeMillis();

		screen.onCreate();
	}

	public final void stop() {}
}
