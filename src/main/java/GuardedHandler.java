/**
 * Runs the inherited animation step only while the stage view has a battle.
 */
public final class GuardedHandler extends Animator {

	public final void play(int step) {

		if (RecordCache.getStageView().battle != null) { super.play(step); }

	}

	public final void stop() {
		super.stop();
	}

}
