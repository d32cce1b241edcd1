/**
 * Drives a battle screen that, once entered, wires the stage session's renderer to its layout
 * containers and, on each tick, either advances the stage script (phase 1) or updates the shared
 * pool of overlay views (phase 0). Key, move and permission events go first to each visible,
 * running view in the pool. Unclaimed command -22 opens a pause menu whose items (3, -24, 4, -28,
 * -27) are handled by checkPermission, each opening another dialog parented to panelB except 3,
 * which resumes. busy marks the paused state, and previousPhase and savedMode hold what command 3
 * restores. onLeave detaches and disposes every pooled view, clears the renderer, and releases the
 * sound bank asset that load installed.
 */
public final class BattleScreen extends Widget {
    /**
     * 1 runs the stage script each tick; 0 updates pooled overlay views until none is still being
     * built.
     */
    public int phase = 1;
    /**
     * Phase saved when the pause menu first opens; command 3 restores it and then resets this to
     * 1.
     */
    private int previousPhase = 1;
    /**
     * Panel asset loaded in load and also installed as the sound banks' tertiary entry; onLeave
     * clears that slot and releases the asset.
     */
    private AssetHandle asset;
    public Container unitA;
    public Container unitB;
    /**
     * True while the pause menu or one of its dialogs is open. It stops phase 1 from advancing the
     * script, and command 3 clears it.
     */
    public boolean busy;
    /**
     * Set by onCreate when this screen is not yet the host's current screen, and consumed by the
     * next onTick.
     */
    private boolean pendingStart;
    private Container panelA;
    private Container panelB;
    /**
     * Non-null only while the pause menu built by command -22 is up; each dialog command clears
     * it, so the next -22 acquires and builds a menu again.
     */
    private GameScreen pauseMenu;
    public ViewBuilder panel;
    /**
     * Input mode stored on the first pause; command 3 restores it unless a running mission forces
     * mode 2.
     */
    private int savedMode = 1;

    public BattleScreen() {
        super(59, 917532);
        this.flags |= 4;
    }

    public final void load() {
        super.load();
        // The loaded asset is shared with the sound banks on the next line, and isLoaded waits for
        // it to be ready.
        this.asset = Compression.getPanel().load(163845, (short) 11, 0);
        ((GameScreen2) Compression.app.canvasState).sound.banks.tertiary = this.asset;
    }

    public final boolean isLoaded() {
        ScriptRunner input;
        boolean queued = false;
        // Reports loaded as soon as the session runner has queued entries, whatever state the
        // asset is in; otherwise both the base resources and the asset must be ready.
        if ((input = RecordCache.getStageView().runner) != null && input.queue.size() != 0) {
            queued = true;
        }
        return queued || (super.isLoaded() && Compression.isReady(this.asset));
    }

    public final void link() {
        super.link();
    }

    public final void onEnter() {
        super.onEnter();
        GameSession session;
        // A dirty session is re-initialised and the party reloads record 3; a clean one is
        // initialised and runs session op 0 instead.
        if ((session = RecordCache.getStageView()).dirty) {
            SaveManager party = ((GameScreen2) Compression.app.canvasState).party;
            session.init();
            party.readRecord(3);
        } else {
            session.init();
            session.executeOp((byte) 0, -1);
        }
        this.leftSlider.setState(4, -1);
        this.rightSlider.setState(2, -22);
        ObjectReader objectReader = this.resource.asset;
        // Resource slots 2, 3 and 4 are read as containers: unitA becomes the renderer's target,
        // and panelB becomes the parent of every dialog opened in checkPermission.
        this.unitA = (Container) objectReader.nextValue(2);
        this.unitB = (Container) objectReader.nextValue(3);
        this.panelB = (Container) objectReader.nextValue(4);
        // panelA is a new container that copies unitA's bounds, is parented to unitA, and is used
        // as the renderer's frame.
        this.panelA = new Container();
        this.panelA.setParent(this.unitA);
        this.panelA.setBounds(this.unitA.x, this.unitA.y, this.unitA.width, this.unitA.height);
        this.panel = session.renderer;
        ViewBuilder builder = this.panel;
        builder.target = this.unitA;
        builder.frame = this.panelA;
        // Registering as the session's battle lets dialogs (through pendingDialog) and the resume
        // path in checkPermission reach this screen through the session.
        session.battle = this;
        this.phase = 1;
        // Animator 23 is stopped on entry; the pause menu plays it and command 3 stops it again.
        RecordCache.getAnimators()[23].stop();
    }

    public final void onLeave() {
        int i;
        this.pauseMenu = null;
        this.unitA = null;
        this.unitB = null;
        if (RecordCache.getLayout() != null) {
            RecordCache.getLayout().release();
        }
        ObjectManager board = ((GameScreen2) Compression.app.canvasState).viewPool;
        if (board.entries != null) {
            // Every pooled view is first detached from its parent, then disposed in a second pass
            // and its slot nulled, so no view is disposed while another is still attached.
            for (i = 0; i < board.capacity; i++) {
                if (board.entries[i] != null) {
                    board.entries[i].setParent((Container) null);
                }
            }
            for (i = 0; i < board.capacity; i++) {
                if (board.entries[i] != null) {
                    board.entries[i].dispose();
                    board.entries[i] = null;
                }
            }
        }
        ViewBuilder panel = RecordCache.getStageView().renderer;
        if (panel != null) {
            // Clears the containers and views that onEnter and showMenu gave the renderer, sets
            // savedKey to -1 and busy to false, then resets it and drops its cache.
            panel.target = null;
            panel.frame = null;
            panel.activeView = null;
            panel.pendingView = null;
            panel.savedKey = -1;
            panel.busy = false;
            panel.reset();
            panel.cache = null;
        }
        SoundPlayer3 cache = ((GameScreen2) Compression.app.canvasState).sound;
        // The sound player is stopped and released, and loses the tertiary bank before the asset
        // itself is released below.
        cache.stop();
        cache.release();
        cache.banks.tertiary = null;
        if (this.asset != null) {
            RecordCache.releaseHolder(this.asset);
        }
        if (this.panelA != null) {
            this.panelA.setParent((Container) null);
            this.panelA = null;
        }
        if (this.panelB != null) {
            this.panelB.setParent((Container) null);
            this.panelB = null;
        }
        RecordCache.getStageView().reset();
        super.onLeave();
    }

    public final void onStart() {
        super.onStart();
        // Each start puts this screen on the shared canvas state's queue.
        Compression.app.canvasState.queue.add(this);
    }

    public final boolean onAction(int keyCode) {
        ObjectManager board = ((GameScreen2) Compression.app.canvasState).viewPool;
        boolean handled = false;
        // Each visible, running pool entry is offered the key in slot order. Once one returns
        // true, the || skips onKeyUp for all later entries. Example: slots 0 and 2 qualify and
        // slot 0 refuses, so slot 2 gets the key and decides the result.
        for (int i = 0; i < board.capacity; i++) {
            if (!(board.entries[i] == null || !board.entries[i].isVisible() || !board.entries[i].isRunning())) {
                if (handled || board.entries[i].onKeyUp(keyCode)) {
                    handled = true;
                } else {
                    handled = false;
                }
            }
        }
        if (handled) {
            return true;
        }
        return false;
    }

    public final boolean onMove(int direction) {
        ObjectManager board = ((GameScreen2) Compression.app.canvasState).viewPool;
        boolean handled = false;
        // Same slot-order dispatch as onAction, but through onKeyDown, and stopping at the first
        // entry that accepts.
        for (int i = 0; i < board.capacity; i++) {
            if (!(board.entries[i] == null || !board.entries[i].isVisible() || !board.entries[i].isRunning())) {
                if (handled || board.entries[i].onKeyDown(direction)) {
                    handled = true;
                } else {
                    handled = false;
                }
            }
        }
        if (handled) {
            return true;
        }
        return false;
    }

    public final boolean onCommand(TextInputField input) {
        CString text = new CString(input.input.getText());
        // Empty input sets both sliders to state -1; any text restores left state 4 and right
        // state 0 with code 2 before the base class handles the command.
        if (text.isEmpty()) {
            this.leftSlider.setState(-1, 0);
            this.rightSlider.setState(-1, 0);
        } else {
            this.leftSlider.setState(4, -1);
            this.rightSlider.setState(0, 2);
        }
        return super.onCommand(input);
    }

    public final void onTick(int x, int y) {
        // Phase 1 advances the script (command 2) unless busy; phase 0 drives the board tasks.
        if (this.phase == 1 && !this.busy) {
            RecordCache.getStageView().handleCommand((byte) 2, -1);
        } else if (this.phase == 0) {
            ObjectManager board = ((GameScreen2) Compression.app.canvasState).viewPool;
            boolean handled = false;
            ToggleHandler toggles = RecordCache.getToggleHandler();
            // Only entries that are neither visible nor disposable are processed here, meaning
            // views still being built or closing.
            for (int i = 0; i < board.capacity; i++) {
                Task task;
                // handled ends true if any processed entry with a state other than 5 did not
                // finish this tick; it sets the toggle highlight below.
                if (!((task = board.entries[i]) == null || task.isVisible() || task.isDisposable())) {
                    boolean skip = false;
                    // A reused view (state 5) is already built; new and loading ones (0, 1) take their
                    // update step.
                    if (task.state != 5) {
                        skip = true;
                        // Updates run only while the toggle handler's view is ready and its first
                        // sprite's parent is the shared game state; otherwise the entry just
                        // counts as pending.
                        boolean ownedByGame = Compression.isReady(toggles.view)
                                && ((SpriteItem) toggles.view.asset.nextValue(0)).parent == (GameScreen2) Compression.app.canvasState;
                        if (ownedByGame) {
                            try {
                                task.update();
                            } catch (OutOfMemoryError e) {
                                // drop disposable tasks to free memory
                                if (board.entries != null) {
                                    for (int j = 0; j < board.capacity; j++) {
                                        if (!(board.entries[j] == null || !board.entries[j].isDisposable())) {
                                            board.entries[j].setParent((Container) null);
                                            board.entries[j].dispose();
                                            board.entries[j] = null;
                                        }
                                    }
                                    // After the disposable entries are dropped, the pool is
                                    // compacted, and the failing task frees its own memory before
                                    // a collection is requested.
                                    board.compact();
                                }
                                task.freeMemory();
                                System.gc();
                            }
                        }
                    }
                    // A finished entry is closed with finish and stops counting as pending, even
                    // if it was updated this tick.
                    if (task.isFinished()) {
                        skip = false;
                        task.finish();
                    }
                    if (handled || skip) {
                        handled = true;
                    } else {
                        handled = false;
                    }
                }
            }
            toggles.setHighlighted(handled);
            // Example: a pause menu that has become visible, with every other slot null, leaves
            // this at 1, so phase returns to 1; while busy, phase 1 still does not advance the
            // script.
            int allSettled = 1;
            for (int a = 0; a < board.capacity; a++) {
                // Any task neither visible, disposed nor in state 4 keeps phase 0 running.
                if (!(board.entries[a] == null || board.entries[a].isDisposable() || board.entries[a].state == 4 || board.entries[a].isVisible())) {
                    allSettled = 0;
                    break;
                }
            }
            if (allSettled == 0) {
                // While paused, phase 1 is granted early unless a dialog of a type that
                // checkPermission acquires (22, 20, 14, 25 or 26) is neither visible nor in state
                // 4.
                boolean shouldGrant = false;
                if (RecordCache.getStageView().battle.busy) {
                    shouldGrant = true;
                    for (int a = 0; a < board.capacity; a++) {
                        int type;
                        if (board.entries[a] != null
                                && ((type = board.entries[a].getTypeId()) == 22 || type == 20 || type == 14 || type == 25 || type == 26)
                                && board.entries[a] != null && board.entries[a].state != 4 && !board.entries[a].isVisible()) {
                            shouldGrant = false;
                            break;
                        }
                    }
                }
                if (shouldGrant) {
                    this.phase = 1;
                    RecordCache.getToggleHandler().setHighlighted(false);
                }
            } else {
                this.phase = 1;
                RecordCache.getToggleHandler().setHighlighted(false);
            }
        }
        // A start requested before the screen was shown runs on the next tick.
        if (this.pendingStart) {
            this.pendingStart = false;
            // Runs the deferred open now that a tick has passed.
            onCreate();
        }
        super.onTick(x, y);
    }

    public final boolean checkPermission(int command) {
        ObjectManager board;
        GameSession session = RecordCache.getStageView();
        // A dirty session accepts every command without routing it to views or menus.
        if (session.dirty) {
            return true;
        }
        board = ((GameScreen2) Compression.app.canvasState).viewPool;
        boolean selectionPermitted = false;
        // Same first-accepting dispatch as onAction, through each entry's own checkPermission.
        for (int i = 0; i < board.capacity; i++) {
            if (!(board.entries[i] == null || !board.entries[i].isVisible() || !board.entries[i].isRunning())) {
                if (selectionPermitted || board.entries[i].checkPermission(command)) {
                    selectionPermitted = true;
                } else {
                    selectionPermitted = false;
                }
            }
        }
        if (selectionPermitted) {
            return true;
        }
        if (command == -22) {
            // -22 opens the pause menu when not paused. While paused, it re-opens only in phase 1
            // and only when no settings list (type 20) is active.
            if (!this.busy || (this.phase == 1 && board.findActive(20) == null)) {
                KeyMapper2 inputs = ((GameScreen2) Compression.app.canvasState).keyLayout;
                // Only the first pause saves state: the mission layout is unregistered, a running
                // mission controller is restarted, the runner is locked, the pool gets
                // updateAll(false), and the mode and phase are stored for command 3.
                if (!this.busy) {
                    MissionScreen layout;
                    (layout = RecordCache.getLayout()).unregister();
                    GameScreen3 page;
                    if (layout.mission != null && (page = layout.mission).controller != null && page.controller.running) {
                        page.controller.onRestart();
                    }
                    session.runner.locked = true;
                    board.updateAll(false);
                    this.savedMode = inputs.mode;
                    this.previousPhase = this.phase;
                }
                inputs.setMode(1);
                if (this.pauseMenu == null) {
                    // The menu is taken from the pool as type 22. Its five items send commands 3,
                    // -24, 4, -28 and -27, all handled further down this method.
                    this.pauseMenu = (GameScreen) board.acquire(22, 425997, 0, 0);
                    Container parent = this.panelB;
                    GameScreen menu = this.pauseMenu;
                    menu.pendingDialog = RecordCache.getStageView().battle;
                    menu.setParent(parent);
                    menu.onMessage(RecordCache.readRecordString(1179684, 10));
                    // hasItems keeps a menu handed back by the pool from getting its items a
                    // second time.
                    if (!menu.hasItems()) {
                        menu.items.setCapacity(5);
                        menu.buildItem(RecordCache.readRecordString(1179684, 12), 3);
                        menu.buildItem(RecordCache.readRecordString(1179684, 13), -24);
                        menu.buildItem(RecordCache.readRecordString(1114146, 12), 4);
                        menu.buildItem(RecordCache.readRecordString(1179684, 14), -28);
                        menu.buildItem(RecordCache.readRecordString(1179684, 15), -27);
                    }
                    reopen(menu);
                    // Phase 0 lets onTick update the new view until it is shown.
                    this.phase = 0;
                }
                selectionPermitted = true;
                this.busy = true;
                // Animator 23 plays for as long as the pause lasts.
                RecordCache.getAnimators()[23].play(0);
            }
        } else if (command == -28) {
            // -28 and -27 each replace the pause menu with a two-item dialog. The second item
            // sends -22, which reopens the pause menu; the first item's command (-84 or -73) is
            // not matched here and reaches the base class.
            this.pauseMenu = null;
            this.rightSlider.setState(0, -22);
            MainScreen2 mission = (MainScreen2) board.acquire(25, 425997, 0, 0);
            Container parent = this.panelB;
            mission.pendingDialog = RecordCache.getStageView().battle;
            mission.setParent(parent);
            mission.onMessage(RecordCache.readRecordString(1179684, 18));
            if (!mission.hasItems()) {
                mission.items.setCapacity(2);
                mission.buildItem(RecordCache.readRecordString(1179684, 16), -84);
                mission.buildItem(RecordCache.readRecordString(1179684, 17), -22);
            }
            reopen(mission);
            this.phase = 0;
            selectionPermitted = true;
        } else if (command == -27) {
            this.pauseMenu = null;
            this.rightSlider.setState(0, -22);
            InfoScreen choice = (InfoScreen) board.acquire(26, 425997, 0, 0);
            Container parent = this.panelB;
            choice.pendingDialog = RecordCache.getStageView().battle;
            choice.setParent(parent);
            choice.onMessage(RecordCache.readRecordString(1114146, 14));
            if (!choice.hasItems()) {
                choice.items.setCapacity(2);
                choice.buildItem(RecordCache.readRecordString(1179684, 16), -73);
                choice.buildItem(RecordCache.readRecordString(1179684, 17), -22);
            }
            reopen(choice);
            this.phase = 0;
            selectionPermitted = true;
        } else if (command == 4) {
            this.pauseMenu = null;
            this.rightSlider.setState(0, -22);
            ChoiceScreen linked = (ChoiceScreen) board.acquire(14, 425997, 0, 0);
            // ChoiceScreen takes its owner and parent through init instead of pendingDialog and
            // setParent.
            linked.init(this, this.panelB);
            reopen(linked);
            this.phase = 0;
            selectionPermitted = true;
        } else if (command == -24) {
            this.pauseMenu = null;
            this.rightSlider.setState(0, -22);
            // The settings list is acquired as type 20, the type that -22 checks for. Settings 1,
            // 0 and 2 are added only while its row panel is still empty.
            SettingsScreen list = (SettingsScreen) board.acquire(20, 458766, 0, 0);
            Container parent = this.panelB;
            list.hud = this;
            list.setParent(parent);
            list.onMessage(RecordCache.readRecordString(1179684, 13));
            int hasEntries;
            if (list.rowPanel.getChildCount() > 0) {
                hasEntries = 1;
            } else {
                hasEntries = 0;
            }
            if (hasEntries == 0) {
                list.addSetting(1);
                list.addSetting(0);
                list.addSetting(2);
            }
            reopen(list);
            this.phase = 0;
            selectionPermitted = true;
        } else if (command == 3) {
            // Command 3 resumes: it restores the phase saved on pause, re-enables the pool, and
            // shows the active stage screen's title, or else resets the right slider.
            this.phase = this.previousPhase;
            this.previousPhase = 1;
            this.pauseMenu = null;
            board.updateAll(true);
            Task stage;
            if ((stage = board.findActive(7)) != null) {
                showMenu(((StageScreen) stage).title);
            } else {
                this.rightSlider.setState(2, -22);
            }
            // While a mission runs (state 2), a game that shows no result (phase 7) and has no hud
            // forces input mode 2.
            if (RecordCache.getLayout().state == 2) {
                if (RecordCache.getLayout().mission.phase != 7 && !RecordCache.getLayout().mission.needsHud()) {
                    ((GameScreen2) Compression.app.canvasState).keyLayout.setMode(2);
                } else {
                    ((GameScreen2) Compression.app.canvasState).keyLayout.setMode(this.savedMode);
                }
            } else {
                ((GameScreen2) Compression.app.canvasState).keyLayout.setMode(this.savedMode);
            }
            // Unlocking the runner and clearing busy let phase 1 advance the script again.
            session.runner.locked = false;
            this.busy = false;
            MissionScreen layout;
            // A mission layout in state 0, 1 or 2 is queued again, which undoes the unregister
            // done on pause.
            if ((layout = RecordCache.getLayout()).mission != null && layout.state >= 0 && layout.state < 3) {
                Compression.app.canvasState.queue.add(layout);
                GameScreen3 page;
                // Unless its tutorial runs, a game with time left restarts its clock at once with the
                // left key cleared.
                if (!(page = layout.mission).isTutorialRunning() && page.controller.remaining > 0) {
                    RecordCache.getStageView().battle.leftSlider.setState(-1, 0);
                    page.controller.startCountdown();
                }
            }
            selectionPermitted = true;
            RecordCache.getAnimators()[23].stop();
        } else if (command == 59) {
            // Command 59 marks the trigger's pending target as state 2 and cancels it, clears the
            // trigger, and sends session command 5.
            TimeoutHandler handler = ((GameScreen2) Compression.app.canvasState).trigger;
            if (handler.target != null) {
                BaseTask task = handler.target;
                task.state = 2;
                task.cancel();
            }
            handler.clear();
            RecordCache.getStageView().handleCommand((byte) 5, 1);
            selectionPermitted = true;
        }
        // Any command not handled above is passed to the base class.
        if (selectionPermitted || super.checkPermission(command)) {
            return true;
        }
        return false;
    }

    public final boolean dispatchEvent(Drag element, int startTime, int endTime) {
        return super.dispatchEvent(element, startTime, endTime);
    }

    public final void onCreate() {
        // The screen host makes a screen current once it has been entered and shown (its step 5).
        if (((GameScreen2) Compression.app.canvasState).inputs.handler.current == this) {
            // When already paused this does nothing; otherwise it acts as a -22 press.
            if (!this.busy) {
                checkPermission(-22);
            }
        } else {
            // Until the screen is shown the open is deferred to the next tick.
            this.pendingStart = true;
        }
    }

    /**
     * A closed view that the pool hands out again (state 5) is laid out and shown here, as
     * ViewBuilder.cancel does; a new one loads and shows through phase 0.
     */
    private static void reopen(Task view) {
        if (view.state == 5) {
            view.suspend();
        }
    }

    public final void showPair(CString first, CString second) {
        ViewBuilder builder = this.panel;
        // Mode 28 with both texts is applied by the renderer's cancel; the sliders then switch to
        // left state 4 and right state -1.
        builder.mode = 28;
        builder.firstText.assign(first);
        builder.secondText.assign(second);
        builder.cancel();
        this.leftSlider.setState(4, -1);
        this.rightSlider.setState(-1, 0);
    }

    public final void showMenu(CString title) {
        ViewBuilder builder = this.panel;
        builder.mode = 4;
        builder.titleText.assign(title);
        // If the renderer's active view is already a MenuScreen2 (type id 4), only its text is
        // laid out again; otherwise the renderer's cancel handles mode 4 with the new title.
        if (builder.activeView == null || builder.activeView.getTypeId() != 4) {
            builder.cancel();
            return;
        }
        ((MenuScreen2) builder.activeView).layoutMenu(builder.titleText);
    }
}
