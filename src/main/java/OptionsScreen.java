/**
 * Starts the shared audio ToggleCounter when played while a battle screen is registered on the
 * stage session: row 0, a random countdown, and a place on the canvas queue. stop deactivates and
 * unregisters it. onFinish and onReset pause and resume the counter only while this animator runs,
 * and play pauses it at once if the battle is busy.
 */
public final class OptionsScreen extends Animator {
    public final void play(int mode) {
        GameSession session;
        if ((session = RecordCache.getStageView()).battle != null) {
            super.play(mode);
            ToggleCounter counter;
            (counter = ((GameScreen2) Compression.app.canvasState).audio).active = true;
            counter.paused = false;
            counter.row = 0;
            counter.column = 0;
            counter.countdown = Compression.randomShort((short) 1);
            // The loop runs once, for index 0, seeding the first table cell with the first delay.
            if (counter.row == 0) {
                for (int idx = 0; idx <= 0; ++idx) {
                    counter.table[0][0] = counter.delays[0];
                }
            }

            Compression.app.canvasState.queue.add(counter);
            if (session.battle.busy) {
                this.onFinish();
            }

        }
    }

    public final void stop() {
        super.stop();
        ToggleCounter counter;
        (counter = ((GameScreen2) Compression.app.canvasState).audio).active = false;
        counter.row = -1;
        counter.unregister();
    }

    public final void onFinish() {
        if (this.running) {
            ((GameScreen2) Compression.app.canvasState).audio.paused = true;
        }

    }

    public final void onReset() {
        if (this.running) {
            ((GameScreen2) Compression.app.canvasState).audio.paused = false;
        }

    }
}
