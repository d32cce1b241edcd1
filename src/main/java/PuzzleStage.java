/**
 * Word puzzle screen: each level shows a word, scatters its letters over a nine-cell board
 * together with spare tiles, then asks the player to tap the letters in order. tutorialStep steps
 * through an intro, a demo sequence and the main loop, and 8 means the demo is done.
 */
public final class PuzzleStage extends GameScreen3 {
    /**
     * Letter value the next correct tap must carry. It is read against MovingUnit.letterByte and moves
     * forward through itemBar.nextByte().
     */
    private byte    pendingTile;
    /**
     * Values seen in this class: 0 before the first level, 1 while the intro hud shows, 2 while
     * the tutorial waits for tiles, 3 to 7 for the hud text steps walked in pause, and 8 once the
     * tutorial is over. Step 6 is checked both in advance, to wait for the sequence, and in pause,
     * to take the hud down.
     */
    private short   tutorialStep;
    /**
     * Holds the current level's word tiles (slots), spare tiles (extraSlots), the cursor of the
     * next tile to fly, the buffer of accepted letters and the display panel that shows the word.
     */
    private ItemBar itemBar;
    /**
     * Indexed by levelIndex. Its entries are nulled and the array dropped in cleanup.
     */
    public Label[] levels;
    private Container frame2;
    /**
     * Acquired in start and begun with the level clue plus word. Its idle state, with the hud's,
     * gates beginLevel in handleInput and resume.
     */
    private ValueScreen sequence;
    /**
     * hintImage is upper-cased into the popup of a clean round in endRound. The other five images
     * are shown by the hud: intro at step 1, fail after the hold, and shuffle, tileSwap and clear
     * at steps 3, 4 and 5.
     */
    private CString hintImage;
    private CString introImage;
    private CString failImage;
    private CString shuffleImage;
    private CString tileSwapImage;
    private CString clearImage;

    /**
     * Counts elapsed time up to 3000 and is then set to -1. From then on advance adds elapsed to
     * stepTicks instead, so no tile flies during the hold.
     */
    private int holdTicks;
    /**
     * Paces tile launches. It is reset to 0 after each launch, so a new tile starts every
     * flightTime/2.
     */
    private int stepTicks;
    /**
     * Delay counter for handleAction, which ends the wait after 2000.
     */
    private int waitTicks;
    /**
     * Delay counter for handleInput, which starts a level after 2000. beginLevel resets it.
     */
    private int startTicks;
    /**
     * Time left in the round, set from the level's timeLimit and reduced by delta in idle.
     * Reaching 0 or below ends the round as a mistake.
     */
    private int timeLeft;
    /**
     * Accepted taps this level, right or out of order. idle ends the round once it reaches the
     * word length.
     */
    private int moveCount;
    /**
     * Set by a wrong, out-of-order or timed-out tap. When it is set, endRound skips the
     * bonus.
     */
    private boolean mistake;

    public PuzzleStage() {
        super(557073);

        this.levels = null;
        this.pendingTile = 0;
        this.tutorialStep = 0;

        schedule(557073, 0, 0);
    }

    @Override
    public final void activate() {
        super.activate();
    }

    @Override
    public final void dispose() {
        // cleanup runs first and releases sequence, itemBar and the level table before the map,
        // frame2 and hintImage are handled here.
        cleanup();

        if (this.map != null) {
            this.map.clearAll();
        }

        if (this.itemBar != null) {
            this.itemBar.reset();
            this.itemBar = null;
        }

        if (this.levels != null) {
            for (int i = 0; i < this.levelCount; i++) {
                if (this.levels[i] != null) {
                    Label level = this.levels[i];

                    if (level.clue != null) {
                        level.clue = null;
                    }

                    if (level.text != null) {
                        level.text = null;
                    }

                    this.levels[i] = null;
                }
            }

            this.levels = null;
        }

        if (this.frame2 != null) {
            // frame2 is detached from its parent before the reference is dropped.
            this.frame2.setParent(null);

            this.frame2 = null;
        }

        if (this.hintImage != null) {
            this.hintImage = null;
        }

        super.dispose();
    }

    @Override
    public final void buildLayout() {
        super.buildLayout();

        // Values are read from the screen's asset table by index: 0 for the frame that centres the
        // bonus chart, 3 to 8 for the six images.
        ObjectReader table = this.resources.asset;
        this.frame2 = (Container) table.nextValue(0);
        this.hintImage = (CString) table.nextValue(3);
        this.introImage = (CString) table.nextValue(4);
        this.failImage = (CString) table.nextValue(5);
        this.shuffleImage = (CString) table.nextValue(6);
        this.tileSwapImage = (CString) table.nextValue(7);
        this.clearImage = (CString) table.nextValue(8);

        // The item bar is built on the front and back layers that the superclass provides.
        this.itemBar = new ItemBar(this.frontLayer, this.backLayer);
    }

    @Override
    public final boolean onKeyDown(final int keyId) {
        // Only in phase 5, the playing phase, does a special key press light up its grid slot with
        // style 1. Slots that are already enabled are left as they are.
        if (phase == 5 && RecordCache.isSpecialKey(keyId)) {
            final short slot = Compression.mapSlot(keyId);

            if (!this.map.enabled[slot]) {
                this.map.activateSlot(slot, (short) 1);
            }
        }
        return super.onKeyDown(keyId);
    }

    @Override
    public final boolean onKeyUp(final int keyId) {
        // Stays false unless the released key maps to a slot that is not enabled and is occupied.
        // Any outcome on such a slot counts as handled.
        boolean handled = false;

        if (this.itemBar != null && phase == 5 && RecordCache.isSpecialKey(keyId)) {
            final short slot = Compression.mapSlot(keyId);

            if (!this.map.enabled[slot] && this.map.isOccupied(slot)) {
                // 1: the expected tile, 0: another tile of the word, -1: neither
                int outcome = -1;

                Container slotView = this.map.cells[slot];

                if (slotView != null && slotView.getChildCount() > 0) {
                    final MovingUnit tapped = (MovingUnit) slotView.getChild(0);

                    // Example: word "cat" with pendingTile 'c'. A tile carrying 'c' gives outcome
                    // 1, and pendingTile moves to the next byte from the bar.
                    if (tapped.letterByte == this.pendingTile) {
                        outcome = 1;
                        this.moveCount++;

                        this.pendingTile = this.itemBar.nextByte();
                    } else if (tapped.cell == slot) {
                        final ItemBar bar = this.itemBar;
                        final int letterCount = RecordCache.stringLength(bar.source.text.data);
                        final int count = 9 - letterCount;
                        boolean duplicate = false;

                        for (int n = 0; n < count; n++) {
                            if (bar.extraSlots[n] == tapped) {
                                duplicate = true;
                            }
                        }

                        if (!duplicate) {
                            outcome = 0;
                            this.moveCount++;

                            this.pendingTile = this.itemBar.nextByte();
                        }
                    }
                }

                // An unmatched tap only plays sound 8 here. Its penalty is applied in the else
                // branch below.
                if (outcome == -1) {
                    SoundPlayer3 sound = ((GameScreen2) Compression.app.canvasState).sound;
                    sound.playSound(8);
                }

                if (outcome != -1) {
                    if (outcome == 0) {
                        this.mistake = true;
                    }

                    // Accepted taps close the slot with style 3, and wrong taps below use style 2.
                    this.map.deactivateSlot(slot, (short) 3);

                    int points = this.levels[this.levelIndex].tilePoints;

                    final ItemBar bar = this.itemBar;

                    // The letter is read back from the mission map cell. seen counts how many of
                    // that letter the buffer already holds, and the next occurrence after those in
                    // the word becomes pos. Example: word "noon" with one 'o' accepted. seen is 1,
                    // the 'o' at index 1 is occurrence 1, and the 'o' at index 2 is occurrence 2 >
                    // 1, so pos is 2. If no further occurrence is found, pos stays 0.
                    final byte letter = ((MovingUnit) RecordCache.getLayout().mission.map.cells[slot].getChild(0)).letterByte;

                    int pos = 0;

                    int seen = 0;
                    int index = bar.buffer.indexOfByte(letter, 0);

                    while (index != -1) {
                        seen++;
                        index = bar.buffer.indexOfByte(letter, index + 1);
                    }

                    int occurrence = 0;

                    index = bar.source.text.indexOfByte(letter, 0);

                    while (index != -1) {
                        if (++occurrence > seen) {
                            pos = index;
                            break;
                        }
                        index = bar.source.text.indexOfByte(letter, index + 1);
                    }

                    // The letter is recorded only after the scan, so the current tap is not
                    // counted in seen.
                    bar.buffer.insert(0, letter);

                    final ToolbarPanel toolbar = bar.display;
                    // Example: pos 2 sets bit value 4 in revealedMask.
                    toolbar.revealedMask = toolbar.revealedMask | 1 << pos;

                    // The title holds letters at even indexes, so count is 2n-1 for n letters and
                    // count/2+1 is n. After the decrement, bitIndex starts at n-1 while charIndex
                    // starts at the last letter. Example: "c-a-t" gives count 5, so charIndex 4
                    // pairs with bit 2, 2 with bit 1 and 0 with bit 0.
                    final int count = RecordCache.stringLength(toolbar.title.data);
                    int bitIndex = count / 2 + 1;

                    final CString caption = new CString(toolbar.title);

                    int charIndex = count - 1;

                    bitIndex--;

                    // mark every letter whose bit is set in the caption
                    while (charIndex >= 0) {
                        // Shifting the masked bit back down yields 0 or 1.
                        int bit = (toolbar.revealedMask & 1 << bitIndex) >> bitIndex;

                        if (bit == 1) {
                            // Only caption is passed to appendTag, and it is what textView shows.
                            // toolbar.title is read here, not written.
                            Compression.appendTag(caption, caption.substring(charIndex, 1), charIndex, false);
                        }

                        charIndex -= 2;
                        bitIndex--;
                    }

                    toolbar.textView.setText(caption, true);

                    // The same pair of pushes, the points and then 1000, is made for the word
                    // bonus in endRound.
                    this.effects.push(points);

                    this.pending.push(1000);

                    // Charts for 100 points or more are built with style 1, the others with style
                    // 0.
                    final ChartPanel chart = new ChartPanel(this.levelData, new CString(points), (short) ((points >= 100) ? 1 : 0));

                    final Drag box = this.map.cells[slot];
                    final MovingUnit unit = (MovingUnit) this.map.cells[slot].getChild(0);

                    // The chart is centred over the cell and then clamped to the items area.
                    // Example: cell at x 10 with width 40 and chart width 80 gives left -10, so
                    // chartX stays 0. If the right edge would pass items.width, the chart is
                    // pinned to that edge instead.
                    int left = box.getScreenX() + (box.width - chart.width) / 2;

                    int chartX = 0;

                    if (left > 0) {
                        chartX = left;
                    }

                    if (left + chart.width > this.items.width) {
                        chartX = this.items.width - chart.width;
                    }

                    // The chart sits directly above the cell, with its points laid out 36 higher.
                    int chartY = box.getScreenY() - chart.height;

                    chart.setArea(this.items);
                    chart.setPosition((short) chartX, (short) chartY);
                    chart.layoutPoints((short) chartX, (short) (chartY - 36));

                    unit.copy();
                } else {
                    this.mistake = true;

                    this.map.deactivateSlot(slot, (short) 2);

                    CountdownTimer timer = this.controller;
                    // remaining drops by 5000 and decrementSecond is then called five times, once
                    // for each second removed.
                    timer.remaining = timer.remaining - 5000;

                    for (int i = 0; i < 5; i++) {
                        timer.decrementSecond();
                    }

                    ((MovingUnit) this.map.cells[slot].getChild(0)).copy();
                }

                handled = true;
            }
        }

        return handled;
    }

    @Override
    public final void start() {
        super.start();

        // The demo/word sequence panel is acquired once per start, and cleanup releases it.
        this.sequence = (ValueScreen) RecordCache.getPanel().acquire(9, 425997, 69, 0);

        RecordCache.getStageView().battle.phase = 0;

        // -1 makes the first beginLevel skip the teardown of a previous bar and increment to level
        // 0.
        this.levelIndex = -1;
    }

    @Override
    public final void reset() {
        // Only in phase 2, set at the end of beginLevel, is an active dialog taken down. It gets
        // the builder reset and the layoutBoxes-then-phase-3 pair that this class applies to each
        // view it removes.
        if (this.phase == 2) {
            BattleScreen2 dialog = (DialogBox) RecordCache.getPanel().findActive(0);

            if (dialog != null) {
                ViewBuilder builder = RecordCache.getStageView().battle.panel;

                builder.activeView = null;
                builder.pendingView = null;
                builder.savedKey = -1;
                builder.busy = false;

                dialog.layoutBoxes();
                dialog.phase = 3;
            }
        }
    }

    /**
     * Tears down the previous level's bar, picks the next level, lays its letters on shuffled
     * cells, resets the round counters and starts either the intro hud or the demo sequence. It
     * ends in phase 2.
     */
    private void beginLevel() {
        if (this.levelIndex >= 0) {
            ItemBar bar = this.itemBar;

            bar.setParent(null);

            if (bar.display != null) {
                BattleScreen2 shown = bar.display;

                shown.layoutBoxes();
                shown.phase = 3;
                bar.display = null;
            }
        }

        this.levelIndex++;

        this.map.clearAll();

        int index = this.levelIndex;

        // Past the end of the table, a level index from Compression.randomInt(levelCount) is used
        // and stored back, so later lookups by levelIndex agree.
        if (this.levelIndex > this.levelCount) {
            index = this.levelIndex = Compression.randomInt(this.levelCount);
        }

        Label level = this.levels[index];

        // The word and the spares fill the nine board cells: a 4-letter word leaves 5 spares.
        final int letterCount = RecordCache.stringLength(level.text.data), spareCount = 9 - letterCount;
        final MovingUnit[] tiles = new MovingUnit[letterCount], spares = new MovingUnit[spareCount];

        Drag frame = this.frontLayer;
        ItemBar bar = this.itemBar;

        int i = 0;

        // clearSlots runs only when a previous level left both arrays set.
        if (bar.slots != null && bar.extraSlots != null) {
            bar.clearSlots();
        }

        bar.source  = level;
        bar.slots = tiles;
        bar.extraSlots = spares;
        bar.cursor = 0;
        bar.buffer.append(RecordCache.fromString("\0"));

        final int wordLength = RecordCache.stringLength(bar.source.text.data);

        bar.setBounds((short) 0, (short) 0, frame.width, frame.height);
        bar.setParent(bar.primary);

        i = 0;

        final RingBuffer order = new RingBuffer(9);

        final boolean extra = RecordCache.getLayout().mission.needsHud();

        // The nine cells are pushed from 8 down to 0. When the mission needs the hud, cell 7 is
        // moved to just before 0, giving the push order 8,6,5,4,3,2,1,7,0. That order is left
        // unshuffled so the tutorial layout is fixed, and in play it is shuffled.
        for (int cell = 8; cell >= 0; cell--) {
            if (cell != 7 || !extra) {
                if (cell == 0 && extra) {
                    order.push(7);
                }
                order.push(cell);
            }
        }
        if (!extra) {
            order.shuffle();
        }

        for (int i1 = 0; i1 < wordLength; i1++) {
            // i and i1 advance together, so letter i of the word takes the next cell popped from
            // order.
            CString letter = new CString(new CString(bar.source.text.substring(i, 1)));

            bar.slots[i] = new MovingUnit(Compression.loadItemAt(0), letter, (short) order.pop());

            i++;
        }

        // All per-level counters restart, so each level gets a fresh 3000 hold, fresh launch
        // pacing and an unflagged round.
        this.holdTicks = 0;
        this.stepTicks = 0;
        this.waitTicks = 0;
        this.startTicks = 0;
        this.timeLeft = 0;
        this.moveCount = 0;
        this.mistake = false;

        // The first tap must match the word's first byte.
        this.pendingTile = level.text.data[0];

        final BattleScreen stage = RecordCache.getStageView().battle;

        ViewBuilder builder = stage.panel;

        builder.activeView = null;
        builder.pendingView = null;
        builder.savedKey = -1;
        builder.busy = false;

        // In the playable path tutorialStep starts at 1, which is the intro. In the other path it jumps
        // to 8 and the demo sequence plays at once.
        if (needsHud()) {
            this.tutorialStep = 1;

            // The intro hud begins with introImage. advance moves on from step 1 once the hud has
            // started.
            this.hud.begin(this, this.introImage);
        } else {
            this.tutorialStep = 8;

            // Demo path: the clue is combined with the word through appendTag with true, whereas
            // advance uses false for the intro path. The sequence is forced to state 5 and made
            // visible before it begins.
            CString word = new CString(level.clue);

            Compression.appendTag(word, level.text, 0, true);

            Task task = this.sequence;

            task.state = 5;
            task.visible = true;

            this.sequence.begin(this, word);
        }

        stage.phase = 0;

        // Phase 2 is the one in which reset takes down an open dialog.
        this.phase = 2;
    }

    /**
     * A clean round plays sound 10, shows the level's wordBonus centred on frame2 and pops up the
     * upper-cased hint with a countdown of 1000. A flagged round only plays sound 9. Both end in
     * phase 6.
     */
    @Override
    public final void endRound(short s) {
        if (!this.mistake) {
            SoundPlayer3 sound = ((GameScreen2) Compression.app.canvasState).sound;

            sound.playSound(10);
            int points = this.levels[this.levelIndex].wordBonus;

            this.effects.push(points);

            this.pending.push(1000);

            CString pointsText = new CString(points);

            final ChartPanel chart = new ChartPanel(this.levelData, pointsText, (short) ((points >= 100) ? 1 : 0));

            // Example: frame2 at x 100 with width 200 and a chart 60 wide gives 100 + 100 - 30 =
            // 170.
            int chartX = this.frame2.x + this.frame2.width / 2 - chart.width / 2;
            int chartY = this.frame2.y + this.frame2.height / 2 - chart.height / 2;

            chart.setArea(this.items);
            chart.setPosition((short) chartX, (short) chartY);
            chart.layoutPoints((short) chartX, (short) (chartY - 36));

            GameSession view = RecordCache.getStageView();
            CString hint = this.hintImage;
            BattleScreen stage = view.battle;

            CountdownSprite popup = (CountdownSprite) ((GameScreen2) Compression.app.canvasState).viewPool.acquire(17, 425997, 0, 0);
            popup.setParent(this);

            CString message = new CString(hint);
            message.toUpperCase();

            // The glyph set is taken from entry 2 of the loaded sheet, and the holder is released
            // right after that read.
            AssetHandle sheet = Compression.getPanel().load(1212453, (short) 11, 0);
            TextMeasurer glyphs = (TextMeasurer) sheet.asset.nextValue(2);
            RecordCache.releaseHolder(sheet);

            popup.board = RecordCache.newCell(message, glyphs, popup.frameGroup, false, (byte) 1, (short) 226);
            popup.countdown = 1000;

            stage.phase = 0;
        } else {
            SoundPlayer3 sound = ((GameScreen2) Compression.app.canvasState).sound;
            sound.playSound(9);
        }

        this.phase = 6;
    }

    @Override
    public final void showResult() {
        // The bar is detached and its word display removed before the superclass shows the result.
        ItemBar bar = this.itemBar;

        bar.setParent(null);

        if (bar.display != null) {
            BattleScreen2 shown = bar.display;

            shown.layoutBoxes();

            shown.phase = 3;

            bar.display = null;
        }

        super.showResult();
    }

    public final int getTypeId() {
        return 36;
    }

    public final short getLevelId() {
        return 111;
    }

    @Override
    public final boolean needsHud() {
        // The tutorial runs when it has not been shown and playMode is not 2, or in playMode 1
        // while the demo is not finished (tutorialStep not 8).
        return !((GameScreen2) Compression.app.canvasState).settings.tutorialShown && this.playMode != 2 || this.tutorialStep != 8 && this.playMode == 1;
    }

    /**
     * True only for steps 1 to 7. Step 0, before any level, and step 8, after the tutorial, both
     * give false.
     */
    public final boolean isTutorialRunning() {
        return this.tutorialStep > 0 && this.tutorialStep < 8;
    }

    @Override
    public final void cleanup() {
        // Releases the sequence, the item bar and every level entry before the superclass cleanup.
        // dispose relies on this order.
        if (this.sequence != null) {
            this.sequence.cleanup();

            this.sequence = null;
        }

        if (this.itemBar != null) {
            this.itemBar.reset();
            this.itemBar = null;
        }

        if (this.levels != null) {
            for (int i = 0; i < this.levelCount; i++) {
                if (this.levels[i] != null) {
                    Label level = this.levels[i];

                    if (level.clue != null) {
                        level.clue = null;
                    }

                    if (level.text != null) {
                        level.text = null;
                    }

                    this.levels[i] = null;
                }
            }

            this.levels = null;
        }

        this.levels = null;

        super.cleanup();
    }

    @Override
    public final void advance(int elapsed) {
        // Steps other than 2 and 8 drive the intro hud and the sequence. Steps 2 and 8 run the
        // hold timer and tile flights, so tiles also fly during the tutorial's step 2.
        if (this.tutorialStep != 8 && this.tutorialStep != 2) {

            if (this.hud != null) {
                if (this.hud.isIdle()) {
                    this.hud.startTransition();
                }

                // Once the intro hud has started, it is removed and the sequence begins with the
                // clue and word. The step jumps to 6 to wait for it.
                if (this.tutorialStep == 1 && this.hud.started) {
                    BattleScreen2 intro = this.hud;

                    intro.layoutBoxes();
                    intro.phase = 3;

                    Label level = this.levels[this.levelIndex];

                    CString word = new CString(level.clue);

                    Compression.appendTag(word, level.text, 0, false);

                    final BattleScreen stage = RecordCache.getStageView().battle;

                    this.sequence.begin(this, word);

                    ViewBuilder builder = stage.panel;

                    builder.activeView = null;
                    builder.pendingView = null;
                    builder.savedKey = -1;
                    builder.busy = false;

                    stage.phase = 0;

                    this.tutorialStep = 6;
                }
            }

            // When the sequence is idle and visible, the tutorial continues at step 2 if the hud
            // is still needed, and otherwise play goes straight to step 8.
            if (this.tutorialStep == 6 && this.sequence.isIdle() && this.sequence.isVisible()) {
                if (needsHud()) {
                    this.tutorialStep = 2;
                } else {
                    this.tutorialStep = 8;
                }

                this.sequence.startTransition();

                return;
            }
        } else {

            if (this.sequence.isIdle() && this.sequence.isVisible()) {
                this.sequence.startTransition();
            }

            // holdTicks grows first. Once it is -1, elapsed time goes to stepTicks instead.
            if (this.holdTicks >= 0) {
                this.holdTicks += elapsed;
            } else {
                this.stepTicks += elapsed;
            }

            // After 3000 of hold, a still active sequence is taken down. During the tutorial the
            // hud is then restarted with failImage.
            if (this.holdTicks >= 3000) {
                this.holdTicks = -1;

                if (this.sequence.isActive()) {
                    ViewBuilder builder = RecordCache.getStageView().battle.panel;

                    builder.activeView = null;
                    builder.pendingView = null;
                    builder.savedKey = -1;
                    builder.busy = false;

                    BattleScreen2 shown = this.sequence;

                    shown.layoutBoxes();
                    shown.phase = 3;

                    if (needsHud()) {
                        Task task = this.hud;

                        task.state = 5;
                        task.visible = true;

                        this.hud.begin(this, this.failImage);

                        RecordCache.getStageView().battle.phase = 0;
                    }
                }
            }

            // level.flightTime is the tile-flight duration. A new tile starts every flightTime/2
            // ticks.
            if (this.stepTicks >= this.levels[this.levelIndex].flightTime / 2) {
                boolean moved = true;

                ItemBar bar = this.itemBar;

                // moved is false once the cursor has passed every letter, that is, after all tiles
                // have been launched.
                if (bar.cursor >= RecordCache.stringLength(bar.source.text.data)) {
                    moved = false;
                } else {
                    // Tiles launch in word order, each flying to the cell it was given in
                    // beginLevel.
                    final MovingUnit unit = bar.slots[bar.cursor];
                    final short cell = unit.cell;

                    unit.setBaseOffsets(RecordCache.computeBaseOffsets(unit, cell));
                    unit.setParent(bar.primary);

                    final short[] offsets = RecordCache.toShorts(RecordCache.computeOffsets(unit, cell));

                    final Drag target = RecordCache.getLayout().mission.map.cells[cell];

                    // The target is the mission cell's screen position plus the offsets computed
                    // for this unit.
                    offsets[0] = (short) (target.getScreenX() + offsets[0]);
                    offsets[1] = (short) (target.getScreenY() + offsets[1]);

                    final short targetX = offsets[0];
                    final short targetY = offsets[1];

                    final int duration = bar.source.flightTime;

                    short x = unit.x;
                    short y = unit.y;

                    // Waypoint times are 0, quarter, 2*quarter and duration, so the last quarter
                    // of the distance takes half the time. Example: from (0,0) to (100,40) over
                    // 800 gives quarter 200, with points (50,20) at 200, (75,30) at 400 and
                    // (100,40) at 800.
                    final int quarter = duration / 4;
                    int dx = x - targetX;

                    if (dx < 0) {
                        dx = -dx;
                    }

                    int dy = y - targetY;

                    if (dy < 0) {
                        dy = -dy;
                    }

                    int stepX = 1;

                    if (x > targetX) {
                        stepX = -1;
                    }

                    int stepY = 1;

                    if (y > targetY) {
                        stepY = -1;
                    }

                    // path points: start, halfway, three quarters, target
                    final int[] point = new int[2];

                    point[0] = x;
                    point[1] = y;

                    Compression.normalizeStore(0, (short) 0, point, unit.waypoints);

                    x += dx / 2 * stepX;
                    y += dy / 2 * stepY;
                    point[0] = x;
                    point[1] = y;

                    Compression.normalizeStore(1, (short) quarter, point, unit.waypoints);

                    x += dx / 4 * stepX;
                    y += dy / 4 * stepY;
                    point[0] = x;
                    point[1] = y;

                    Compression.normalizeStore(2, (short) (2 * quarter), point, unit.waypoints);

                    point[0] = targetX;
                    point[1] = targetY;

                    Compression.normalizeStore(3, (short) duration, point, unit.waypoints);

                    // Any earlier run of the path is stopped before it restarts with this
                    // duration. It is queued on the app canvas state.
                    unit.path.stop();
                    unit.path.start(unit.movement, duration);

                    Compression.app.canvasState.queue.add(unit.path);

                    // One tile launches per step, and stepTicks is reset below.
                    bar.cursor++;
                }

                if (!moved) {
                    // stepTicks is not reset while waiting here, so the bar is built only after a
                    // full flightTime has passed since the last launch.
                    if (this.stepTicks < this.levels[this.levelIndex].flightTime) {
                        return;
                    }

                    ItemBar owner = this.itemBar;

                    // The cursor is rewound so that later passes start again from the first tile.
                    owner.cursor = 0;

                    final BattleScreen stage = RecordCache.getStageView().battle;

                    final CString word = owner.source.text;
                    final Container parent = owner.secondary;

                    ToolbarPanel panel = (ToolbarPanel) ((GameScreen2) Compression.app.canvasState).viewPool.acquire(6, 327690, 0, 0);

                    // The pooled panel starts with no letters revealed, and onKeyUp sets one bit
                    // per accepted tap.
                    panel.revealedMask = 0;
                    panel.setParent(parent);
                    panel.title.append(word);
                    panel.textView = new Cell();

                    // Font sizes 15 and 19 are set on the text view, and the line height comes
                    // from the size-15 metrics.
                    final TextMeasurer smallGlyphs = panel.loadFont(15);
                    final TextMeasurer largeGlyphs = panel.loadFont(19);

                    TextMeasurer[] glyphSets = new TextMeasurer[] {smallGlyphs, largeGlyphs};

                    panel.textView.setFonts(glyphSets, (short) 2);

                    panel.title.append(word.substring(0, 1));

                    int letter = 1;

                    // Builds the title as letters joined by "-", for example "c-a-t". The tap
                    // scoring in onKeyUp depends on this even-index layout.
                    while (letter < RecordCache.stringLength(word.data)) {
                        panel.title.appendBytes(new CString("-").data);
                        panel.title.appendBytes(word.substring(letter, 1).data);
                        letter++;
                    }

                    panel.textView.setText(new CString(panel.title), true);

                    short lineHeight = (short) ((LookupTable) smallGlyphs.fontMetrics).metrics[1];

                    Cell view = panel.textView;

                    // align is changed and the view invalidated only when it is not already 1.
                    if (view.align != 1) {
                        view.align = 1;
                        view.invalidate();
                    }

                    panel.textView.setSize((short) 200, lineHeight);
                    panel.textView.setParent(panel.frameGroup);

                    stage.phase = 0;

                    // Storing the panel on the bar lets onKeyUp update it and lets beginLevel,
                    // showResult and tutorial step 6 take it down.
                    owner.display = panel;

                    this.phase = 3;
                }

                this.stepTicks = 0;
            }
        }
    }

    @Override
    public final void pause() {
        final BattleScreen stage = RecordCache.getStageView().battle;

        // Before step 8 this walks the tutorial. Afterwards it only sets up play.
        if (this.tutorialStep < 8) {

            if (this.hud.isIdle()) {
                // Final step: the hud is dropped and the tutorial marked as shown, so needsHud
                // turns false. levelIndex -1 makes the next beginLevel start again at level 0.
                if (this.tutorialStep == 7) {
                    this.hud = null;

                    ((GameScreen2) Compression.app.canvasState).settings.tutorialShown = true;

                    this.tutorialStep = 8;

                    ViewBuilder builder = stage.panel;

                    builder.activeView = null;
                    builder.pendingView = null;
                    builder.savedKey = -1;
                    builder.busy = false;

                    this.levelIndex = -1;

                    this.phase = 6;

                    stage.leftSlider.setState(-1, 0);

                    ((GameScreen2) Compression.app.canvasState).keyLayout.setMode(2);

                    return;
                }

                // For any other step, an idle hud gets a builder reset and a transition, and
                // nothing else runs this call.
                ViewBuilder builder = stage.panel;

                builder.activeView = null;
                builder.pendingView = null;
                builder.savedKey = -1;
                builder.busy = false;

                this.hud.startTransition();

                return;
            }

            // Step 2 waits until no slot is visible, then builds the slots and moves to step 3.
            if (this.tutorialStep == 2) {
                if (!this.itemBar.hasVisibleSlot()) {
                    this.itemBar.buildSlots();

                    this.tutorialStep = 3;

                    return;
                }
            } else if (this.hud.started && this.tutorialStep != 7) {
                switch (this.tutorialStep) {
                    case 3: {
                        // Step 3 shows the word tiles on cells activated with style 3 and disables
                        // the spares.
                        ItemBar bar = this.itemBar;

                        GridPanel grid = RecordCache.getLayout().mission.map;

                        int letterCount = RecordCache.stringLength(bar.source.text.data);

                        for (int n = 0; n < letterCount; n++) {
                            bar.slots[n].copy();

                            grid.activateSlot(bar.slots[n].cell, (short) 3);
                        }

                        int spareCount = 9 - letterCount, spare = 0;

                        while (spare < spareCount) {
                            bar.extraSlots[spare].setEnabled(false);
                            spare++;
                        }

                        this.hud.showText(this.shuffleImage, (short) 69);

                        this.tutorialStep = 4;
                        break;
                    }

                    case 4: {
                        // Step 4 reverses step 3: word tiles are disabled and their cells closed,
                        // while spares are shown on cells with style 2. These are the same styles
                        // that onKeyUp uses for a right and a wrong tap.
                        ItemBar bar = this.itemBar;

                        GridPanel grid = RecordCache.getLayout().mission.map;

                        int letterCount = RecordCache.stringLength(bar.source.text.data);

                        for (int i = 0; i < letterCount; i++) {
                            bar.slots[i].setEnabled(false);

                            grid.deactivateSlot(bar.slots[i].cell, (short) 0);
                        }

                        for (int i = 0; i < 9 - letterCount; i++) {
                            bar.extraSlots[i].setEnabled(true);

                            bar.extraSlots[i].copy();

                            grid.activateSlot(bar.extraSlots[i].cell, (short) 2);
                        }

                        this.hud.showText(this.tileSwapImage, (short) 69);

                        this.tutorialStep = 5;
                        break;
                    }

                    case 5: {
                        this.hud.showText(this.clearImage, (short) 69);

                        this.tutorialStep = 6;
                        break;
                    }

                    case 6: {
                        // Step 6 takes down the hud and the word display so that step 7 can wrap
                        // up once the hud is idle.
                        BattleScreen2 shown = this.hud;

                        shown.layoutBoxes();
                        shown.phase = 3;

                        ItemBar bar = this.itemBar;

                        bar.setParent(null);

                        if (bar.display != null) {
                            BattleScreen2 display = bar.display;

                            display.layoutBoxes();
                            display.phase = 3;
                            bar.display = null;
                        }

                        this.tutorialStep = 7;
                        break;
                    }

                }

                return;
            }

        } else {
            // After the tutorial, slots are built only once none is visible. The round then starts
            // with the level's full timeLimit in phase 5, the phase in which key taps are scored.
            if (!this.itemBar.hasVisibleSlot()) {
                this.itemBar.buildSlots();

                this.timeLeft = this.levels[this.levelIndex].timeLimit;

                this.phase = 5;
            }
        }
    }

    @Override
    public final void handleAction(int elapsed) {
        this.waitTicks += elapsed;

        // Once 2000 has accumulated, the timer restarts from timeLimit, any hud is taken down and
        // play resumes in phase 5.
        if (this.waitTicks >= 2000) {
            this.waitTicks = 0;
            this.timeLeft = this.levels[this.levelIndex].timeLimit;

            if (this.hud != null) {
                ViewBuilder builder = RecordCache.getStageView().battle.panel;

                builder.activeView = null;
                builder.pendingView = null;
                builder.savedKey = -1;
                builder.busy = false;

                BattleScreen2 shown = this.hud;

                shown.layoutBoxes();
                shown.phase = 3;
            }

            this.phase = 5;
        }

    }

    @Override
    public final void idle(int time, int delta) {
        super.idle(time, delta);

        // The word-complete check comes before the timeout check, so a word finished on the tick
        // that runs out of time still goes through endRound.
        this.timeLeft -= delta;

        if (this.moveCount >= RecordCache.stringLength(this.levels[this.levelIndex].text.data)) {
            endRound((short) -1);

            this.map.refreshFrames();

            return;
        }

        // Timeout goes straight to phase 6 with the round flagged, without calling endRound, so
        // neither its sound nor a bonus plays.
        if (this.timeLeft <= 0) {
            this.mistake = true;
            this.map.refreshFrames();

            this.phase = 6;
        }
    }

    @Override
    public final void handleInput(int elapsed) {
        this.startTicks += elapsed;

        // A level starts once 2000 has elapsed and both the sequence and any hud are idle.
        // beginLevel resets startTicks.
        if (this.startTicks >= 2000 && this.sequence.isIdle() && (this.hud == null || this.hud.isIdle())) {
            beginLevel();
        }
    }

    @Override
    public final void resume() {
        // Unlike handleInput, there is no delay: the next level starts as soon as both views are
        // idle.
        if (this.sequence.isIdle() && (this.hud == null || this.hud.isIdle())) {
            beginLevel();
        }
    }
}
