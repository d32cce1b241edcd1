/**
 * An Animator whose play and stop do nothing, usable where one is required.
 */
public final class NoOpCallback extends Animator {
	public final void play(int value) {;}

	public final void stop() {;}
}
