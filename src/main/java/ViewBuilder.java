/**
 * Builds the battle screen's views for the script. The caller sets mode (the task pool type id) and
 * the texts and values that view needs, then cancel() closes the view on screen and builds the new
 * one; reset() clears the request.
 */
public final class ViewBuilder {
    public Container target;
    public Container frame;
    public int mode = -1;
    public CString titleText = new CString('\0');
    public CString messageText = new CString('\0');
    public CString optionText = new CString('\0');
    public CString cancelText = new CString('\0');
    public CString detailText = new CString('\0');
    public CString firstText = new CString('\0');
    public CString secondText = new CString('\0');
    public short count;
    public short[] keyCodes = new short[32];
    public short currentId;
    public short startIndex;
    public short flags;
    public short extra;
    public short choice;
    public short primaryValue;
    public short secondaryValue;
    public short cursor;
    public short posX;
    public short posY;
    public Task activeView;
    public Task pendingView;
    public int savedKey = -1;
    public boolean busy;
    public Object cache;

    /**
     * Closes the view on screen, then builds the view for mode from the pool. If the pool gives
     * nothing, the method returns with no active view and busy false.
     */
    public final void cancel() {
        ObjectManager pool = ((GameScreen2) Compression.app.canvasState).viewPool;
        BattleScreen battle = RecordCache.getStageView().battle;
        // The old view is taken and the state cleared before acquiring, so an early return never
        // leaves a stale view or key behind.
        Task old = this.activeView;
        this.activeView = null;
        this.pendingView = null;
        this.savedKey = -1;
        this.busy = false;
        // The view on screen plays its closing transition.
        if (old != null) {
            int type = old.getTypeId();
            // Only type ids 0 to 30 are cast to BattleScreen2 and get the closing phase 3; any
            // other view is dropped without a closing transition.
            if (type >= 0 && type < 31) {
                BattleScreen2 closing = (BattleScreen2) old;
                closing.layoutBoxes();
                closing.phase = 3;
            }
        }

        Task view;
        switch (this.mode) {
        case 33:
            // Only mode 33 passes primaryValue and secondaryValue to the pool.
            view = pool.acquire(33, 0, this.primaryValue, this.secondaryValue);
            break;
        case 36:
        case 37:
            view = pool.acquire(this.mode, 0, 0, 0);
            break;
        default:
            view = pool.acquire(this.mode, 425997, 0, 0);
            break;
        }

        if (view == null) {
            return;
        }

        switch (this.mode) {
        case 0:
            DialogBox dialog = (DialogBox) view;
            dialog.onEnter(this.frame, this.titleText);
            // The speaker's record (value 4003) gives the dialog style; styles 1 to 3 show the portrait.
            dialog.dialogStyle = RecordCache.getStageView().getValueAt(this.currentId);
            dialog.attachChild(this.currentId, this.startIndex);
            // Only a dialog with the speaker's portrait row is refreshed in place for the next line
            // of the same speaker (ScriptExecutor command 23/24 sets the row's selection).
            if (dialog.menu != null) {
                this.savedKey = this.currentId;
            }
            break;
        case 2:
            MessageScreen message = (MessageScreen) view;
            message.onEnter(this.frame, this.titleText);
            message.onMessage(this.messageText);
            break;
        case 4:
        case 5:
            ((MenuScreen2) view).onEnter(this.frame, this.titleText);
            break;
        case 3:
        case 10:
            MenuScreen7 menu = (MenuScreen7) view;
            menu.setParent(this.frame);
            menu.onMessage(this.messageText);
            // Mode 10 shows a countdown instead of rows, and this break leaves the whole switch.
            if (this.mode == 10) {
                ((AnimatedScreen) menu).attachCountdown(this.flags, this.extra);
                break;
            }
            // The rows are the '|'-separated parts of detailText; each row sends its index.
            int start = 0;
            int row = 0;
            while (start >= 0) {
                int end = this.detailText.indexOfFrom(new CString("|"), start);
                int length = (end == -1 ? RecordCache.stringLength(this.detailText.data) : end) - start;
                menu.addItem(this.detailText.substring(start, length), row++);
                start = end == -1 ? -1 : end + 1;
            }
            break;
        case 7:
            StageScreen stage = (StageScreen) view;
            stage.setParent(this.frame);
            stage.onMessage(this.messageText);
            stage.enteredName = new CString(this.firstText);
            stage.pairName = new CString(this.secondText);
            stage.recordId = this.choice;
            break;
        case 8:
            PagedListView list = (PagedListView) view;
            list.setParent(this.frame);
            // count must not exceed 32, the length of keyCodes; itemCount and pageCount are both
            // set to it.
            list.itemCount = this.count;
            list.pageCount = this.count;
            list.items = new SlotMenu2[this.count];
            list.itemBoxes = new Container[this.count];
            for (int i = 0; i < this.count; i++) {
                list.itemBoxes[i] = new Container();
                list.itemBoxes[i].setParent(list.pageBox);
                // Each entry is a pool object of type 32 built from its key code.
                list.items[i] = (SlotMenu2) pool.acquire(32, this.keyCodes[i], 0, 0);
                list.items[i].setParent(list.itemBoxes[i]);
            }
            break;
        case 28:
            MenuScreen6 pair = (MenuScreen6) view;
            pair.pendingDialog = battle;
            pair.setParent(this.frame);
            pair.onMessage(this.firstText);
            pair.buildItem(this.secondText, 0);
            break;
        case 1:
        case 27:
            BattleScreen2 screen = (BattleScreen2) view;
            screen.setParent(this.frame);
            screen.onMessage(this.mode == 27 ? this.titleText : this.messageText);
            break;
        case 29:
            ((MenuScreen3) view).attach(battle, this.frame, this.messageText);
            break;
        case 36:
        case 37:
            // The mission starts the game once the battle screen runs again (MissionScreen state 1).
            MissionScreen mission = RecordCache.getLayout();
            GameScreen3 game = (GameScreen3) view;
            // The mission games hang under target, not under frame.
            game.setParent(this.target);
            mission.mission = game;
            mission.timeLimit = this.cursor;
            mission.levelCount = this.posX;
            mission.maxScore = this.posY;
            // Ops 51/52 add the levels from index 0; the game reads one more entry than its count.
            mission.index = 0;
            if (this.mode == 36) {
                // Example: posX 3 gives levelCount 3 and 4 slots (mode 36) or 4 items (mode 37).
                mission.count = this.posX + 1;
                mission.slots = new Label[mission.count];
            } else {
                mission.itemCount = this.posX + 1;
                mission.items = new Animation[mission.itemCount];
            }
            mission.sound = Compression.getPanel().load(720918, (short) 11, 0);
            mission.state = 1;
            Compression.app.canvasState.queue.add(mission);
            break;
        default:
            view.setParent(this.frame);
            break;
        }

        // A closed view handed out again by the pool (state 5) is laid out and shown here; new
        // views load and show through BattleScreen's phase 0.
        if (view.state == 5) {
            view.suspend();
        }

        // Both fields hold the same new view; busy stays true until something else clears it.
        this.activeView = view;
        this.pendingView = view;
        this.busy = true;
        // Phase 0 lets the battle screen load and show the new view.
        battle.phase = 0;
    }

    /**
     * Clears only mode and the numbers. The texts, keyCodes, target, frame and the view on screen
     * are left as they are.
     */
    public final void reset() {
        this.mode = -1;
        this.count = 0;
        this.currentId = 0;
        this.startIndex = 0;
        this.flags = 0;
        this.extra = 0;
        this.choice = 0;
        this.primaryValue = 0;
        this.secondaryValue = 0;
        this.cursor = 0;
        this.posX = 0;
        this.posY = 0;
    }
}
