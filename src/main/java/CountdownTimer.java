/**
 * Countdown display built from a template asset. onEnter moves the template's children into this
 * container and picks out its parts, and resetDisplay turns duration milliseconds into minute,
 * tens and ones digits. After startCountdown queues the timer, onTick steps the digits through
 * decrementSecond once per 1000 ms. In the same tick, remaining falls by the elapsed time, level
 * markers among children 2 to 8 appear one by one as each eighth of duration passes, and children
 * 1 and 2 blink in the last eighth. onExit hands the children back to the template container and
 * releases the asset.
 */
public final class CountdownTimer extends Container
{
    private AssetHandle timerTemplate;
    private SpriteFrame backdrop;
    private Cell timerText;
    private int minutes;
    private int tens;
    private int ones;
    private int tickAccumulator;
    private int secondAccumulator;
    private boolean blinking;
    public boolean running;
    public int duration;
    public int remaining;
    private int lastLevel;
    private int level;
    private boolean finished;
    
    public CountdownTimer() {
        this.timerTemplate = Compression.getPanel().load(294921, (short)11, 0);
    }
    
    public final void onEnter() {
        final ObjectReader reader = this.timerTemplate.asset;
        final Container container = (Container)reader.nextValue(0);
        this.setBounds(container.x, container.y, container.width, container.height);
        // Reparenting child 0 until none is left moves every template child here, in order.
        while (container.getChildCount() > 0) {
            container.getChild(0).setParent(this);
        }
        int backdropIndex = 11;
        final GameSession stageView = RecordCache.getStageView();
        // Backdrop frame 12 is used when the session value found through map entry (0, 2003) is 2;
        // otherwise 11 is used.
        if (stageView.getValueAt(stageView.map.getShort((short)0, (short)2003)) == 2) {
            backdropIndex = 12;
        }
        this.backdrop = (SpriteFrame)reader.nextValue(backdropIndex);
        final FrameSprite frameSprite = (FrameSprite)reader.nextValue(1);
        frameSprite.frame = this.backdrop;
        frameSprite.setFrame(frameSprite.frameIndex);
        this.timerText = (Cell)reader.nextValue(10);
        this.resetDisplay();
    }
    
    public final void onExit() {
        final Container container = (Container)this.timerTemplate.asset.nextValue(0);
        while (this.getChildCount() > 0) {
            this.getChild(0).setParent(container);
        }
        this.setParent((Container)null);
        this.running = false;
        RecordCache.releaseHolder(this.timerTemplate);
        this.unregister();
    }
    
    public final void onTick(final int now, final int elapsed) {
        this.tickAccumulator += elapsed;
        // Leftover milliseconds carry over, so a 1030 ms tick drops one second and keeps 30 toward
        // the next.
        if (this.tickAccumulator >= 1000) {
            this.tickAccumulator -= 1000;
            this.decrementSecond();
        }
        this.remaining -= elapsed;
        if (this.remaining < this.duration / 8) {
            this.secondAccumulator += elapsed;
            if (this.secondAccumulator >= 125) {
                this.secondAccumulator -= 125;
                final Drag first = this.getChild(1);
                final Drag second = this.getChild(2);
                first.setVisible(this.blinking);
                second.setVisible(this.blinking);
                this.blinking = !this.blinking;
            }
        }
        // Level drops by at most one step per tick. With duration 80000 each eighth is 10000; at
        // remaining 69999 the quotient 6 is below level 8 minus 1, so level becomes 7 and child 8
        // is shown.
        if (this.remaining / (this.duration / 8) < this.level - 1) {
            --this.level;
            if (this.level != this.lastLevel) {
                this.lastLevel = this.level;
                if (this.level > 0 && this.level < 9) {
                    this.getChild(1 + this.level).setVisible(true);
                }
            }
        }
    }
    
    public final boolean isFinished() {
        // Both flags are needed, because onRestart and onExit clear running but leave finished
        // set.
        return this.finished && this.running;
    }
    
    public final void startCountdown() {
        if (!RecordCache.getStageView().battle.busy) {
            this.running = true;
            this.finished = false;
            Compression.app.canvasState.queue.add(this);
        }
    }
    
    public final void onRestart() {
        this.running = false;
        this.getChild(1 + (this.level - 1)).setVisible(true);
        this.unregister();
    }
    
    public final void resetDisplay() {
        this.level = 8;
        this.lastLevel = this.level;
        this.remaining = this.duration;
        this.running = false;
        this.secondAccumulator = 0;
        // Example: duration 95000 gives 95 seconds, minutes 1, tens 35 / 10 = 3 and ones 5. The
        // negative corrections apply only to a negative duration, since Java's % keeps the sign of
        // the dividend.
        final int seconds = this.duration / 1000;
        this.minutes = seconds / 60;
        this.tens = seconds % 60;
        if (this.tens < 0) {
            this.tens += 60;
        }
        this.tens /= 10;
        this.ones = seconds % 10;
        if (this.ones < 0) {
            this.ones += 10;
        }
        this.timerText.setText(RecordCache.buildTimestamp(this.minutes, this.tens, this.ones), true);
        this.tickAccumulator = 0;
        for (int i = 1; i <= 8; ++i) {
            this.getChild(i).setVisible(false);
        }
    }
    
    public final void decrementSecond() {
        --this.ones;
        if (this.ones < 0) {
            // Borrowing runs digit by digit: from 1:00, ones wraps to 9, tens wraps to 5 and
            // minutes drops to 0, giving 0:59; at 0:00 every digit stays at 0.
            if (this.tens > 0 || this.minutes > 0) {
                this.ones = 9;
            }
            else {
                this.ones = 0;
            }
            --this.tens;
            if (this.tens < 0) {
                if (this.minutes > 0) {
                    this.tens = 5;
                }
                else {
                    this.tens = 0;
                }
                --this.minutes;
                if (this.minutes < 0) {
                    this.minutes = 0;
                }
            }
        }
        this.timerText.setText(RecordCache.buildTimestamp(this.minutes, this.tens, this.ones), true);
        if (this.ones <= 0 && this.tens <= 0 && this.minutes <= 0) {
            this.finished = true;
            this.unregister();
            this.getChild(1).setVisible(true);
            this.getChild(2).setVisible(true);
            this.timerText.setText(RecordCache.buildTimestamp(0, 0, 0), true);
        }
    }
}
