/**
 * Nine-cell tapping game. tutorialStep drives the tutorial script, and the value 10 marks normal play.
 */
public final class MatchGame extends GameScreen3
{
    /**
     * Per-level settings indexed by levelIndex, read for multiplier, bonus, showTime, timeout and
     * the tutorial sprites; cleanup sets it to null.
     */
    public Animation[] levels;
    private CString startAnim;
    private CString winAnim;
    private CString loseAnim;
    private CString chargeAnim;
    private CString flyAnim;
    private CString dodgeAnim;
    private CString fallAnim;
    /**
     * The nine board cells, one per slot index 0 to 8, built in buildLayout and reused for every
     * deal.
     */
    private Viewport[] cells;
    private short tutorialStep;
    /**
     * Accumulates delta in handleInput; a check runs only once it passes 100, and the value is
     * then reset.
     */
    private int pressTimer;
    /**
     * Counts delta in onTick until it reaches the level's showTime plus 650; only after that does
     * idleTimer start.
     */
    private int elapsed;
    /**
     * Input lock: beginRound sets it to -1 and a scored release sets it to 0, and both key
     * handlers ignore slot keys until onTick has raised it to 750.
     */
    private int totalTime;
    /**
     * Counts once elapsed has run out; passing the level timeout ends the deal by hiding every
     * cell.
     */
    private int idleTimer;
    private ScrollPanel scrollPanel;
    /**
     * Demonstration cells that the tutorial places in slots 6, 7 and 8; detached when the tutorial
     * ends and disposed only in dispose.
     */
    private Viewport slotA;
    private Viewport slotB;
    private Viewport slotC;

    public MatchGame()
    {
        super(589842);
        this.levels = null;
        this.cells = null;
        this.tutorialStep = 0;
        this.schedule(589842, 0, 0);
    }

    public final void buildLayout()
    {
        super.buildLayout();
        ObjectReader reader = this.resources.asset;
        // All nine cells share the size of the frame container read as asset value 0. Each gets
        // bounds 9 larger in both directions, so a 40 by 30 frame gives 49 by 39, plus offsets
        // computed from its own slot index.
        this.cells = new Viewport[9];
        Container frame = (Container)reader.nextValue(0);
        short cellWidth = frame.width;
        short cellHeight = frame.height;
        for (int i = 0; i < 9; i++)
        {
            Viewport cell = new Viewport(cellWidth, cellHeight, this.resources);
            cell.setBounds(frame.x, frame.y, (short)(cellWidth + 9), (short)(cellHeight + 9));
            cell.setBaseOffsets(RecordCache.computeBaseOffsets(cell, (short)i));
            cell.setOffsets(RecordCache.computeOffsets(cell, (short)i));
            this.cells[i] = cell;
        }

        // Asset values 10 to 16 hold the seven strings that beginRound and advance pass to the
        // guide.
        this.startAnim = (CString)reader.nextValue(10);
        this.winAnim = (CString)reader.nextValue(11);
        this.loseAnim = (CString)reader.nextValue(12);
        this.chargeAnim = (CString)reader.nextValue(13);
        this.flyAnim = (CString)reader.nextValue(14);
        this.dodgeAnim = (CString)reader.nextValue(15);
        this.fallAnim = (CString)reader.nextValue(16);

        // create scroll panel
        this.scrollPanel = new ScrollPanel(this.resources);

        // The panel stays stopped until a round enters it into the front layer.
        this.scrollPanel.stop();
    }

    public final boolean onKeyDown(int action)
    {
        // A press counts only in phase 5 once totalTime has reached 750. The mapped slot is
        // activated with mode 1 unless its cell is still queued on the canvas or the slot is
        // already occupied. The key is always passed on to the base handler, and its answer is
        // returned.
        if (this.phase == 5) {
            if(this.totalTime >= 750 && RecordCache.isSpecialKey(action))
            {
                short index = Compression.mapSlot(action);
                if(!Compression.app.canvasState.queue.contains(this.cells[index]) && !this.map.isOccupied(index)){
                    this.map.activateSlot(index, (short)1);
                }
            }
        }
        return super.onKeyDown(action);
    }

    public final boolean onKeyUp(int action)
    {
        // A release scores the slot. The code given to deactivateSlot is 3 for a cell of kind 0, 2
        // for any other kind, and stays 0 when the cell is still queued or the slot is empty. Any
        // special key inside the active window is reported as handled; all other keys are not.
        boolean handled = false;
        if(this.phase == 5){
            if(this.totalTime >= 750 && RecordCache.isSpecialKey(action)){
                short index = Compression.mapSlot(action);
                int result = 0;
                Viewport cell = this.cells[index];
                if(!Compression.app.canvasState.queue.contains(cell) && this.map.isOccupied(index)){
                    if(cell.kind == 0){
                        result = 3;
                    }else{
                        result = 2;
                    }
                    Container button;
                    if((button = this.map.cells[index]) != null){
                        Viewport target = (Viewport)button.getChild(0);
                        int value = target.value;
                        short kind;
                        // Kind 0 scores: the panel spins forward by the value, and a label shows
                        // multiplier times value. With multiplier 20 and value 3 that is 60, which
                        // is below 100, so the small label style is used.
                        if((kind = target.kind) == 0){
                            this.scrollPanel.spin(value, index);
                            int multiplier = this.levels[this.levelIndex].multiplier;
                            this.pending.push(1000);
                            Container pressed = this.map.cells[index];
                            int points = multiplier * ((Viewport)pressed.getChild(0)).value;
                            this.effects.push(points);
                            int big;
                            if(points >= 100){
                                big = 1;
                            }else{
                                big = 0;
                            }
                            ChartPanel label = new ChartPanel(this.levelData, new CString(points), (short)big);
                            // The label is centred over the pressed cell, then clamped. A centre
                            // at or left of 0 puts it at 0, and a right edge past the items width
                            // pulls it back so it ends at that width.
                            int centerX = pressed.getScreenX() + (pressed.width - label.width) / 2;
                            int labelX = 0;
                            if(centerX > 0){
                                labelX = centerX;
                            }
                            if(centerX + label.width > this.items.width) {
                                labelX = this.items.width - label.width;
                            }
                            int labelY = pressed.getScreenY() - label.height;
                            label.setArea(this.items);
                            label.setPosition((short)labelX, (short)labelY);
                            // The label's points start 36 above the label's own position.
                            label.layoutPoints((short)labelX, (short)(labelY - 36));
                        }else if(kind == 1){
                            this.scrollPanel.spin(-value, index);
                            ((GameScreen2)Compression.app.canvasState).sound.playSound(8);
                        }else{
                            ((GameScreen2)Compression.app.canvasState).sound.playSound(8);
                            this.scrollPanel.spin(-this.scrollPanel.progress, (short)-1);
                            this.scrollPanel.leftReel.invalidate();
                        }
                        // Every cell except the pressed one is hidden and the phase becomes 6, the
                        // same ending as endRound.
                        for(int i = 0; i < 9; i++){
                            if((short)i != index){
                                this.cells[i].hide();
                                this.phase = 6;
                            }
                        }
                        // Resetting totalTime locks input again until another 750 of ticks have
                        // passed.
                        this.totalTime = 0;
                    }
                }
                handled = true;
                this.map.deactivateSlot(index, (short)result);
            }
        }
        return handled;
    }

    public final void suspend()
    {
        super.suspend();
    }

    public final void dispose()
    {
        // cleanup disposes the cells, the scroll panel and the levels; the tutorial slots are
        // disposed only here.
        this.cleanup();
        if(this.map != null){
            this.map.clearAll();
        }
        if(this.scrollPanel != null){
            this.scrollPanel.dispose();
            this.scrollPanel = null;
        }
        if(this.slotA != null){
            this.slotA.dispose();
            this.slotA = null;
        }
        if(this.slotB != null){
            this.slotB.dispose();
            this.slotB = null;
        }
        if(this.slotC != null){
            this.slotC.dispose();
            this.slotC = null;
        }
        super.dispose();
    }

    public final void start()
    {
        super.start();
        // Set to -1 so the first beginRound raises it to level 0.
        this.levelIndex = -1;
    }

    /**
     * Moves on to the next level, resets the timers and sets phase 2. While the tutorial is
     * pending it starts the guide instead of putting the scroll panel on screen.
     */
    private void beginRound(){
        this.map.clearAll();
        this.levelIndex += 1;
        // Once the rounds run out, a random level is replayed. The bound is levelCount itself, so
        // levels has to hold levelCount + 1 entries.
        if(this.levelIndex > this.levelCount){
            this.levelIndex = Compression.randomInt(this.levelCount);
        }
        this.pressTimer = 0;
        this.elapsed = 0;
        this.idleTimer = 0;
        // Starting totalTime at -1 means input stays locked for 751 of accumulated delta in the
        // new round.
        this.totalTime = -1;
        if(this.needsHud()){
            BattleScreen battle = RecordCache.getStageView().battle;
            ViewBuilder builder = battle.panel;
            // The battle panel's cursor state is cleared this way before each guide step, here,
            // throughout advance and in finishRound.
            builder.activeView = null;
            builder.pendingView = null;
            builder.savedKey = -1;
            builder.busy = false;
            battle.phase = 0;
            this.tutorialStep = 1;
            // The tutorial starts with the guide speaking; the board is started only after
            // confirmation (tutorialStep 2).
            this.hud.begin(this, this.startAnim);
            this.hud.offsetY = 56;
        }else{
            this.scrollPanel.enter(this.frontLayer, this.levels[this.levelIndex]);
            Compression.app.canvasState.queue.add(this.scrollPanel);
            this.tutorialStep = 10;
        }
        this.phase = 2;
    }

    public final void pause(){

    }

    /**
     * Hides every cell except the given slot and moves to phase 6.
     */
    public final void endRound(short index){
        for(int i = 0; i < 9; i++){
            if(i != index){
                this.cells[i].hide();
            }
        }
        this.phase = 6;
    }

    /**
     * Deals a new board. Slots are drawn from a shuffled bag of 0 to 8, so each slot gets exactly
     * one cell. The cells are configured from the scroll panel's config, then attached to the map
     * and queued on the canvas, and phase 5 opens input.
     */
    public final void handleAction(int delta){
        this.elapsed = 0;
        this.idleTimer = 0;
        this.pressTimer = 0;
        ScrollPanel panel = this.scrollPanel;
        int placed = 0;
        int remaining = panel.config.goodCount;
        int value = 1;
        MatchGame game = (MatchGame)RecordCache.getLayout().mission;
        RingBuffer bag = new RingBuffer(9);
        for(int i = 0; i < 9; i++){
            bag.push(i);
        }
        bag.shuffle();
        for(int i = 0; i < 9; i++){
            int roll = Compression.randomInt(100);
            int kind;
            short sprite;
            // When the cells left are no more than the good cells still needed, the cell is forced
            // to kind 0. With goodCount 3 and only one placed by i = 7, 9 - 7 = 2 is at most the 2
            // remaining, so slots 7 and 8 both become good. No kind 0 cells are made once
            // goodCount exist, so for goodCount 0 to 9 a deal holds exactly goodCount of them.
            if(9 - i <= remaining){
                kind = 0;
                sprite = panel.config.goodSprite;
                placed++;
                remaining--;
            }else if(placed >= panel.config.goodCount){
                // A roll strictly above largeChance and below bombChance gives kind 2 with
                // bombSprite. Other rolls give kind 1 once every good cell is placed, and kind 0
                // before that.
                if(roll < panel.config.bombChance && roll > panel.config.largeChance){
                    kind = 2;
                    sprite = panel.config.bombSprite;
                }else{
                    kind = 1;
                    sprite = panel.config.badSprite;
                }
            }else if(roll < panel.config.bombChance && roll > panel.config.largeChance){
                kind = 2;
                sprite = panel.config.bombSprite;
            }else if(placed <= panel.config.goodCount){
                kind = 0;
                sprite = panel.config.goodSprite;
                placed++;
                remaining--;
            }else{
                kind = 1;
                sprite = panel.config.badSprite;
            }
            // Value tiers use the same roll: below smallChance gives 1, below mediumChance 2,
            // below largeChance 3. Any other roll keeps the previous cell's value, which starts at
            // 1.
            if(roll < panel.config.smallChance){
                value = 1;
            }else if(roll < panel.config.mediumChance){
                value = 2;
            }else if(roll < panel.config.largeChance){
                value = 3;
            }
            short index = (short)bag.pop();
            Viewport cell;
            (cell = game.cells[index]).showTime = panel.config.showTime;
            cell.frame = 0;
            cell.sprite = sprite;
            cell.value = value;
            cell.kind = (short)kind;
            cell.hit = false;
            cell.firstOverlay.setVisible(false);
            cell.secondOverlay.setVisible(false);
            cell.thirdOverlay.setVisible(false);
            cell.placeAt((short)cell.homeX, (short)cell.homeY);
            cell.delay = Compression.randomInt(650);
        }
        // This game's own cells are then attached to the map cell of the same index, their labels
        // set to frame 17 and hidden, and queued for drawing.
        panel.completed = false;
        this.map.clearAll();
        for(int i = 0; i < 9; i++){
            Viewport cell;
            (cell = this.cells[i]).setParent(this.map.cells[(short)i]);
            cell.setIndex((short)i);
            cell.label.setFrame(17);
            cell.label.setVisible(false);
            Compression.app.canvasState.queue.add(cell);
            cell.setVisible(true);
        }
        this.phase = 5;
    }

    public final void handleInput(int delta){
        // Called with the frame delta. Once more than 100 has built up, a completed scroll panel
        // whose animator has left the canvas queue pays the level bonus, shown centred on the
        // panel, and starts the next round. An incomplete panel moves play to phase 4 instead. A
        // completed panel that is still animating leaves pressTimer running, so the check repeats
        // on later calls.
        this.pressTimer += delta;
        if(this.pressTimer > 100){
            if(this.scrollPanel.completed){
                if(!Compression.app.canvasState.queue.contains(this.scrollPanel.scrollAnimator)){
                    this.phase = 2;
                    int bonus = this.levels[this.levelIndex].bonus;
                    this.effects.push(bonus);
                    this.pending.push(1000);
                    ChartPanel label = new ChartPanel(this.levelData, new CString(bonus), (short)(bonus >= 100 ? 1 : 0));
                    int labelX = this.scrollPanel.x + this.scrollPanel.width / 2 - label.width / 2;
                    int labelY = this.scrollPanel.y + this.scrollPanel.height / 2 - label.height / 2;
                    label.setArea(this.items);
                    label.setPosition((short)labelX, (short)labelY);
                    label.layoutPoints((short)labelX, (short)(labelY - 36));
                    ((GameScreen2)Compression.app.canvasState).sound.playSound(10);
                    beginRound();
                    this.pressTimer = 0;
                }
            }else if(!this.scrollPanel.completed){
                this.phase = 4;
                this.pressTimer = 0;
            }
        }
    }

    public final void onTick(int time, int delta){
        super.onTick(time, delta);
        // The base tick can end the mission, and complete() clears levels. The idle timeout below
        // counts only in normal play: in the tutorial or the result (phase 7) it would deal cells.
        if(this.levels == null || this.isTutorialRunning() || this.phase == 7){
            return;
        }
        // The 650 margin matches the bound used for the random cell delays. Past it, idleTimer
        // runs; when it exceeds the level timeout while the panel is incomplete, every cell is
        // hidden and phase 6 starts.
        if(this.elapsed < this.levels[this.levelIndex].showTime + 650){
            this.elapsed += delta;
        }else{
            this.idleTimer += delta;
            if(this.idleTimer > this.levels[this.levelIndex].timeout && !this.scrollPanel.completed){
                this.phase = 6;
                this.idleTimer = 0;
                for(int i = 0; i < 9; i++){
                    this.cells[i].hide();
                }
            }
        }
        // totalTime stops growing once it reaches 750, which is the only threshold the key
        // handlers check.
        if(this.totalTime < 750){
            this.totalTime += delta;
        }
    }

    public final void onResume(){

    }

    /**
     * Drives the tutorial while needsHud holds and a guide exists, in two alternating halves: a
     * confirmation moves tutorialStep on and prepares the board, and the guide going idle then
     * closes that step through finishRound. Outside the tutorial it only switches to phase 4 once
     * the items container is empty and the scroll animation has left the canvas queue.
     */
    public final void advance(int delta){
        if(this.needsHud() && this.hud != null){
            // When the guide is idle, the current tutorialStep is ended. Cases 4, 6 and 7 wait for the
            // board sprite to leave the canvas.
            if(this.hud.isIdle()){
                BattleScreen battle = RecordCache.getStageView().battle;
                switch(this.tutorialStep){
                case 1:
                    this.finishRound();
                    return;
                case 2:
                    this.hud.state = 5;
                    this.hud.visible = true;
                    this.hud.offsetY = 104;
                    this.hud.begin(this, this.winAnim);
                    this.finishRound();
                    return;
                case 3:
                    this.hud.state = 5;
                    this.hud.visible = true;
                    this.hud.offsetY = 56;
                    this.hud.begin(this, this.loseAnim);
                    this.finishRound();
                    return;
                case 4:
                    if(!Compression.app.canvasState.queue.contains(this.scrollPanel.scrollAnimator)){
                        // Slot 8 is released with code 0 once the spin started when step 3 was
                        // confirmed has finished; steps 6 and 7 do the same for slots 7 and 6.
                        this.map.deactivateSlot((short)8, (short)0);
                        this.hud.state = 5;
                        this.hud.visible = true;
                        this.hud.begin(this, this.chargeAnim);
                        this.finishRound();
                    }
                    return;
                case 6:
                    if(!Compression.app.canvasState.queue.contains(this.scrollPanel.scrollAnimator)){
                        this.map.deactivateSlot((short)7, (short)0);
                        this.hud.state = 5;
                        this.hud.visible = true;
                        this.hud.begin(this, this.dodgeAnim);
                        this.finishRound();
                    }
                    return;
                case 7:
                    if(!Compression.app.canvasState.queue.contains(this.scrollPanel.scrollAnimator)){
                        this.map.deactivateSlot((short)6, (short)0);
                        this.hud.state = 5;
                        this.hud.visible = true;
                        this.hud.begin(this, this.fallAnim);
                        this.finishRound();
                    }
                    return;
                case 9:
                    {
                        // Step 9 ends the tutorial. The guide is dropped and the tutorial marked
                        // as seen. levelIndex goes back to -1 so beginRound restarts at level 0,
                        // and the demonstration cells created at step 2 are detached.
                        this.hud = null;
                        ((GameScreen2)Compression.app.canvasState).settings.tutorialSeen = true;
                        battle.leftSlider.setState(-1, 0);
                        ((GameScreen2)Compression.app.canvasState).keyLayout.setMode(2);
                        ViewBuilder builder = battle.panel;
                        builder.activeView = null;
                        builder.pendingView = null;
                        builder.savedKey = -1;
                        builder.busy = false;
                        this.tutorialStep = 10;
                        this.levelIndex = -1;
                        this.slotA.setParent((Container)null);
                        this.slotC.setParent((Container)null);
                        this.slotB.setParent((Container)null);
                        this.scrollPanel.stop();
                        this.beginRound();
                        break;
                    }
                default:
                    break;
                }
                return;
            }
            // Each confirmation moves the tutorial on one scripted step, from tutorialStep 1 up to 9.
            if(this.hud.started && this.hud.isActive()){
                BattleScreen battle = RecordCache.getStageView().battle;
                switch(this.tutorialStep){
                case 1:
                    {
                        this.tutorialStep = 2;
                        ViewBuilder builder = battle.panel;
                        builder.activeView = null;
                        builder.pendingView = null;
                        builder.savedKey = -1;
                        builder.busy = false;
                        this.hud.layoutBoxes();
                        this.hud.phase = 3;
                        this.scrollPanel.enter(this.frontLayer, this.levels[this.levelIndex]);
                        Compression.app.canvasState.queue.add(this.scrollPanel);
                        return;
                    }
                case 2:
                    {
                        this.tutorialStep = 3;
                        ViewBuilder builder = battle.panel;
                        builder.activeView = null;
                        builder.pendingView = null;
                        builder.savedKey = -1;
                        builder.busy = false;
                        this.hud.layoutBoxes();
                        this.hud.phase = 3;
                        // Demonstration cells go into slots 6, 7 and 8; those in 7 and 8 use the
                        // current level's bad and good sprites.
                        this.slotA = new Viewport(37, 32, this.resources);
                        this.slotA.setup(2, (short)2, (short)8);
                        this.slotA.setIndex((short)6);
                        this.slotA.setParent(this.map.cells[6]);
                        this.slotB = new Viewport(37, 32, this.resources);
                        this.slotB.setup(1, (short)1, this.levels[this.levelIndex].badSprite);
                        this.slotB.setIndex((short)7);
                        this.slotB.setParent(this.map.cells[7]);
                        this.slotC = new Viewport(37, 32, this.resources);
                        this.slotC.setup(3, (short)0, this.levels[this.levelIndex].goodSprite);
                        this.slotC.setIndex((short)8);
                        this.slotC.setParent(this.map.cells[8]);
                        return;
                    }
                case 3:
                    {
                        this.tutorialStep = 4;
                        ViewBuilder builder = battle.panel;
                        builder.activeView = null;
                        builder.pendingView = null;
                        builder.savedKey = -1;
                        builder.busy = false;
                        this.hud.layoutBoxes();
                        this.hud.phase = 3;
                        // Each demonstration step activates one slot and spins the panel: here
                        // slot 8 forward by 3, then at step 5 slot 7 back by 1, then at step 6
                        // slot 6 back to zero.
                        this.map.activateSlot((short)8, (short)3);
                        this.scrollPanel.spin(3, (short)-1);
                        return;
                    }
                case 4:
                    this.tutorialStep = 5;
                    this.hud.showText(this.flyAnim, (short)56);
                    return;
                case 5:
                    {
                        this.tutorialStep = 6;
                        ViewBuilder builder = battle.panel;
                        builder.activeView = null;
                        builder.pendingView = null;
                        builder.savedKey = -1;
                        builder.busy = false;
                        this.hud.layoutBoxes();
                        this.hud.phase = 3;
                        this.map.activateSlot((short)7, (short)2);
                        this.scrollPanel.spin(-1, (short)-1);
                        return;
                    }
                case 6:
                    {
                        this.tutorialStep = 7;
                        ViewBuilder builder = battle.panel;
                        builder.activeView = null;
                        builder.pendingView = null;
                        builder.savedKey = -1;
                        builder.busy = false;
                        this.hud.layoutBoxes();
                        this.hud.phase = 3;
                        this.map.activateSlot((short)6, (short)2);
                        this.scrollPanel.spin(-this.scrollPanel.progress, (short)-1);
                        this.scrollPanel.leftReel.invalidate();
                        return;
                    }
                case 7:
                    {
                        ViewBuilder builder = battle.panel;
                        builder.activeView = null;
                        builder.pendingView = null;
                        builder.savedKey = -1;
                        builder.busy = false;
                        this.hud.layoutBoxes();
                        this.hud.phase = 3;
                        // Step 8 is skipped; the idle half of step 9 finishes the tutorial.
                        this.tutorialStep = 9;
                        break;
                    }
                default:
                    break;
                }
                return;
            }
        }else if(this.items.getChildCount() <= 0 && !Compression.app.canvasState.queue.contains(this.scrollPanel.scrollAnimator)){
            this.phase = 4;
        }
    }

    public final boolean needsHud(){
        boolean tutorial = false;
        // The tutorial runs when it has not been seen (except in play mode 2), or in play mode 1
        // while tutorialStep is not 10.
        if((!((GameScreen2)Compression.app.canvasState).settings.tutorialSeen && this.playMode != 2) || (this.tutorialStep != 10 && this.playMode == 1)){
            tutorial = true;
        }
        return tutorial;
    }

    public final int getTypeId(){
        return 37;
    }

    public final short getLevelId(){
        return 104;
    }

    public final boolean isTutorialRunning(){
        // Steps 1 to 9 are the tutorial; 0 before any round and 10 in normal play are not.
        if(this.tutorialStep > 0 && this.tutorialStep < 10){
            return true;
        }else{
            return false;
        }
    }

    public final void cleanup(){
        // Relies on buildLayout having filled all nine cells.
        if(this.cells != null){
            for(int i = 0; i < 9; i++){
                this.cells[i].dispose();
                this.cells[i] = null;
            }
            this.cells = null;
        }
        if(this.scrollPanel != null){
            this.scrollPanel.dispose();
            this.scrollPanel = null;
        }
        if(this.levels != null){
            // Only the first levelCount levels are cleared before the array is dropped.
            for(int i = 0; i < this.levelCount; i++){
                this.levels[i] = null;
            }
            this.levels = null;
        }
        super.cleanup();
    }

    public final void resume(){
        // Resuming starts a fresh round at the next level rather than continuing the current deal.
        this.beginRound();
    }

    /**
     * Ends the guide's current step: the battle returns to phase 0, the panel cursor is cleared
     * and the guide starts its transition, so hud must not be null.
     */
    private void finishRound(){
        BattleScreen battle = RecordCache.getStageView().battle;
        battle.phase = 0;
        ViewBuilder cursor = battle.panel;
        cursor.activeView = null;
        cursor.pendingView = null;
        cursor.savedKey = -1;
        cursor.busy = false;
        this.hud.startTransition();
    }
}
