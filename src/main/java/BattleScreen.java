public final class BattleScreen extends Widget {
    public int phase = 1;
    private int previousPhase = 1;
    private AssetHandle asset;
    public Container unitA;
    public Container unitB;
    public boolean busy;
    private boolean pendingStart;
    private Container panelA;
    private Container panelB;
    private GameScreen screen;
    public ViewBuilder panel;
    private int savedMode = 1;

    public BattleScreen() {
        super(59, 917532);
        this.flags |= 4;
    }

    public final void load() {
        super.load();
        this.asset = Engine.getAssetLoader().load(163845, (short) 11, 0);
        ((GameScreen2) Engine.host.game).cache.slot.asset = this.asset;
    }

    public final boolean isLoaded() {
        SessionInput input;
        boolean flag2 = false;
        // Queued session input counts as loaded so it is not held up by the asset.
        if ((input = RecordCache.getStageView().input) != null && input.queue.size() != 0) {
            flag2 = true;
        }
        return flag2 || (super.isLoaded() && Engine.isReady(this.asset));
    }

    public final void link() {
        super.link();
    }

    public final void onEnter() {
        super.onEnter();
        GameSession session;
        if ((session = RecordCache.getStageView()).restoring) {
            Party party = ((GameScreen2) Engine.host.game).party;
            // Restoring reloads the party from record 3 instead of running op 0.
            session.resetState();
            party.readRecord(3);
        } else {
            session.resetState();
            session.executeOp((byte) 0, -1);
        }
        this.leftKey.set(4, -1);
        this.rightKey.set(2, -22);
        ObjectReader objectReader = this.resources.objects;
        this.unitA = (Container) objectReader.get(2);
        this.unitB = (Container) objectReader.get(3);
        this.panelB = (Container) objectReader.get(4);
        this.panelA = new Container();
        this.panelA.setParent(this.unitA);
        // The second panel copies unit A's bounds and is attached to unit A.
        this.panelA.setBounds(RecordCache.makeRect(this.unitA.x, this.unitA.y, this.unitA.width, this.unitA.height));
        this.panel = session.viewBuilder;
        ViewBuilder builder = this.panel;
        builder.target = this.unitA;
        builder.frame = this.panelA;
        session.activeScreen = this;
        this.phase = 1;
        RecordCache.getIndicators()[23].hide();
    }

    public final void onLeave() {
        int i;
        this.screen = null;
        this.unitA = null;
        this.unitB = null;
        if (RecordCache.getLayout() != null) {
            RecordCache.getLayout().clear();
        }
        BoardScreen board = ((GameScreen2) Engine.host.game).board;
        if (board.tasks != null) {
            // All tasks are detached first and disposed in a second pass, so none is disposed
            // while others still hang under it.
            for (i = 0; i < board.count; i++) {
                if (board.tasks[i] != null) {
                    board.tasks[i].setParent((Container) null);
                }
            }
            for (i = 0; i < board.count; i++) {
                if (board.tasks[i] != null) {
                    board.tasks[i].dispose();
                    board.tasks[i] = null;
                }
            }
        }
        ViewBuilder panel = RecordCache.getStageView().viewBuilder;
        if (panel != null) {
            panel.target = null;
            panel.frame = null;
            panel.activeMenu = null;
            panel.detail = null;
            panel.selectedIndex = -1;
            panel.visible = false;
            panel.refresh();
            panel.caption = null;
        }
        SoundPlayer3 cache = ((GameScreen2) Engine.host.game).cache;
        cache.stop();
        cache.reset();
        cache.slot.asset = null;
        if (this.asset != null) {
            // The asset is released only after the cache stops using it.
            RecordCache.release(this.asset);
        }
        if (this.panelA != null) {
            this.panelA.setParent((Container) null);
            this.panelA = null;
        }
        if (this.overlay != null) {
            this.overlay.setParent((Container) null);
            this.overlay = null;
        }
        RecordCache.getStageView().clear();
        super.onLeave();
    }

    public final void onDestroy() {
        super.onDestroy();
        Engine.host.game.events.dispatch(this);
    }

    public final boolean onKeyPressed(int keyCode) {
        BoardScreen board = ((GameScreen2) Engine.host.game).board;
        boolean handled = false;
        for (int i = 0; i < board.count; i++) {
            if (!(board.tasks[i] == null || !board.tasks[i].isVisible() || !board.tasks[i].isActive())) {
                // Every visible active task still gets the key; once one handles it, the result
                // stays true.
                if (handled || board.tasks[i].onKeyPressed(keyCode)) {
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

    public final boolean onMove(int delta) {
        BoardScreen board = ((GameScreen2) Engine.host.game).board;
        boolean handled = false;
        for (int i = 0; i < board.count; i++) {
            if (!(board.tasks[i] == null || !board.tasks[i].isVisible() || !board.tasks[i].isActive())) {
                if (handled || board.tasks[i].onMove(delta)) {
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
        CString text = new CString(input.editor.getText());
        // Empty text clears both soft keys.
        if (text.isEmpty()) {
            this.leftKey.set(-1, 0);
            this.rightKey.set(-1, 0);
        } else {
            this.leftKey.set(4, -1);
            this.rightKey.set(0, 2);
        }
        return super.onCommand(input);
    }

    public final void onTouch(int x, int y) {
        // Phase 1 leaves for screen 2 unless busy; phase 0 drives the board tasks.
        if (this.phase == 1 && !this.busy) {
            RecordCache.getStageView().switchScreen((byte) 2, -1);
        } else if (this.phase == 0) {
            BoardScreen board = ((GameScreen2) Engine.host.game).board;
            boolean handled = false;
            ToggleHandler toggles = RecordCache.getToggleHandler();
            for (int i = 0; i < board.count; i++) {
                Task task;
                // Only hidden, non-disposable tasks are updated here.
                if (!((task = board.tasks[i]) == null || task.isVisible() || task.isDisposable())) {
                    boolean skip = false;
                    if (!(task.state == 5 || task.state == 1)) {
                        skip = true;
                        // Tasks run only while the toggle handle is loaded and its first object
                        // belongs to this game.
                        boolean ownedByGame = Engine.isReady(toggles.handle)
                                && ((OwnedView) toggles.handle.objects.get(0)).owner == (GameScreen2) Engine.host.game;
                        if (ownedByGame) {
                            try {
                                task.update();
                            } catch (OutOfMemoryError e) {
                                // drop disposable tasks to free memory
                                if (board.tasks != null) {
                                    for (int j = 0; j < board.count; j++) {
                                        // Memory runs low, so disposable tasks are dropped and the
                                        // board compacted before retrying later.
                                        if (!(board.tasks[j] == null || !board.tasks[j].isDisposable())) {
                                            board.tasks[j].setParent((Container) null);
                                            board.tasks[j].dispose();
                                            board.tasks[j] = null;
                                        }
                                    }
                                    board.compact();
                                }
                                task.freeMemory();
                                System.gc();
                            }
                        }
                    }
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
            toggles.setEnabled(handled);
            int counter = 1;
            for (int a = 0; a < board.count; a++) {
                // Any task neither visible nor in state 4 keeps phase 0 running.
                if (!(board.tasks[a] == null || board.tasks[a] == null || board.tasks[a].state == 4 || board.tasks[a].isVisible())) {
                    counter = 0;
                    break;
                }
            }
            if (counter == 0) {
                boolean shouldGrant = false;
                if (RecordCache.getStageView().activeScreen.busy) {
                    shouldGrant = true;
                    for (int a = 0; a < board.count; a++) {
                        int type;
                        if (board.tasks[a] != null
                                && ((type = board.tasks[a].getTypeId()) == 22 || type == 20 || type == 14 || type == 25 || type == 26)
                                && board.tasks[a] != null && board.tasks[a].state != 4 && !board.tasks[a].isVisible()) {
                            shouldGrant = false;
                            break;
                        }
                    }
                }
                if (shouldGrant) {
                    this.phase = 1;
                    RecordCache.getToggleHandler().setEnabled(false);
                }
            } else {
                this.phase = 1;
                RecordCache.getToggleHandler().setEnabled(false);
            }
        }
        // A start requested before status 5 runs on the next touch.
        if (this.pendingStart) {
            onCreate();
            this.pendingStart = false;
        }
        super.onTouch(x, y);
    }

    public final boolean checkPermission(int command) {
        BoardScreen board;
        GameSession session = RecordCache.getStageView();
        if (session.restoring) {
            return true;
        }
        board = ((GameScreen2) Engine.host.game).board;
        boolean selectionPermitted = false;
        for (int i = 0; i < board.count; i++) {
            if (!(board.tasks[i] == null || !board.tasks[i].isVisible() || !board.tasks[i].isActive())) {
                // A visible active task granting the command short-circuits all handling below.
                if (selectionPermitted || board.tasks[i].checkPermission(command)) {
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
            // Opens the pause menu when not busy, or when in phase 1 with no type 20 list open.
            if (!this.busy || (this.phase == 1 && board.find(20) == null)) {
                LayoutDocument inputs = ((GameScreen2) Engine.host.game).inputs;
                // Only the first opening saves the input mode and phase, so nested reopenings do
                // not overwrite them.
                if (!this.busy) {
                    Layout layout;
                    (layout = RecordCache.getLayout()).refresh();
                    LayoutPage page;
                    if (layout.page != null && (page = layout.page).actionButton != null && page.actionButton.pressed) {
                        page.actionButton.release();
                    }
                    session.input.locked = true;
                    board.setVisible(false);
                    this.savedMode = inputs.mode;
                    this.previousPhase = this.phase;
                }
                inputs.setMode(1);
                // The menu is created once; phase 0 is set only when it is new.
                if (this.screen == null) {
                    this.screen = (GameScreen) board.create(22, 425997, 0, 0);
                    Container parent = this.panelB;
                    GameScreen menu = this.screen;
                    menu.parentWidget = RecordCache.getStageView().activeScreen;
                    menu.setParent(parent);
                    menu.setTitle(RecordCache.getText(1179684, 10));
                    if (!menu.isPopulated()) {
                        menu.options.setCapacity(5);
                        menu.addItem(RecordCache.getText(1179684, 12), 3);
                        menu.addItem(RecordCache.getText(1179684, 13), -24);
                        menu.addItem(RecordCache.getText(1114146, 12), 4);
                        menu.addItem(RecordCache.getText(1179684, 14), -28);
                        menu.addItem(RecordCache.getText(1179684, 15), -27);
                    }
                    this.phase = 0;
                }
                selectionPermitted = true;
                this.busy = true;
                RecordCache.getIndicators()[23].show();
            }
        } else if (command == -28) {
            // Each submenu drops the pause menu reference and sets the right key to command -22 to
            // return.
            this.screen = null;
            this.rightKey.set(0, -22);
            MissionScreen mission = (MissionScreen) board.create(25, 425997, 0, 0);
            Container parent = this.panelB;
            mission.parentWidget = RecordCache.getStageView().activeScreen;
            mission.setParent(parent);
            mission.setTitle(RecordCache.getText(1179684, 18));
            if (!mission.isPopulated()) {
                mission.options.setCapacity(2);
                mission.addItem(RecordCache.getText(1179684, 16), -84);
                mission.addItem(RecordCache.getText(1179684, 17), -22);
            }
            this.phase = 0;
            selectionPermitted = true;
        } else if (command == -27) {
            this.screen = null;
            this.rightKey.set(0, -22);
            ChoiceScreen choice = (ChoiceScreen) board.create(26, 425997, 0, 0);
            Container parent = this.panelB;
            choice.parentWidget = RecordCache.getStageView().activeScreen;
            choice.setParent(parent);
            choice.setTitle(RecordCache.getText(1114146, 14));
            if (!choice.isPopulated()) {
                choice.options.setCapacity(2);
                choice.addItem(RecordCache.getText(1179684, 16), -73);
                choice.addItem(RecordCache.getText(1179684, 17), -22);
            }
            this.phase = 0;
            selectionPermitted = true;
        } else if (command == 4) {
            this.screen = null;
            this.rightKey.set(0, -22);
            ((LinkedScreen) board.create(14, 425997, 0, 0)).bind(this, this.panelB);
            this.phase = 0;
            selectionPermitted = true;
        } else if (command == -24) {
            this.screen = null;
            this.rightKey.set(0, -22);
            MenuScreen6 list = (MenuScreen6) board.create(20, 458766, 0, 0);
            Container parent = this.panelB;
            list.parentWidget = this;
            list.setParent(parent);
            list.setTitle(RecordCache.getText(1179684, 13));
            int nextState;
            // An empty list gets the three default entries.
            if (list.entries.getCount() > 0) {
                nextState = 1;
            } else {
                nextState = 0;
            }
            if (nextState == 0) {
                list.addDefault(1);
                list.addDefault(0);
                list.addDefault(2);
            }
            this.phase = 0;
            selectionPermitted = true;
        } else if (command == 3) {
            // Command 3 closes the menu and restores the saved phase, input mode and board
            // visibility.
            this.phase = this.previousPhase;
            this.previousPhase = 1;
            this.screen = null;
            board.setVisible(true);
            Task stage;
            if ((stage = board.find(7)) != null) {
                showMenu(((StageScreen) stage).title);
            } else {
                this.rightKey.set(2, -22);
            }
            // In layout kind 2 a page that is neither kind 7 nor final forces input mode 2.
            if (RecordCache.getLayout().kind == 2) {
                if (RecordCache.getLayout().page.kind != 7 && !RecordCache.getLayout().page.isFinal()) {
                    ((GameScreen2) Engine.host.game).inputs.setMode(2);
                } else {
                    ((GameScreen2) Engine.host.game).inputs.setMode(this.savedMode);
                }
            } else {
                ((GameScreen2) Engine.host.game).inputs.setMode(this.savedMode);
            }
            session.input.locked = false;
            this.busy = false;
            Layout layout;
            if ((layout = RecordCache.getLayout()).page != null && layout.kind >= 0 && layout.kind < 3) {
                Engine.host.game.events.dispatch(layout);
                LayoutPage page;
                // An unlocked page with pending actions is resumed at once with the left key
                // cleared.
                if (!(page = layout.page).isLocked() && page.actionButton.count > 0) {
                    RecordCache.getStageView().activeScreen.leftKey.set(-1, 0);
                    page.actionButton.fire();
                }
            }
            selectionPermitted = true;
            RecordCache.getIndicators()[23].hide();
        } else if (command == 59) {
            TaskHandler handler = ((GameScreen2) Engine.host.game).taskHandler;
            if (handler.current != null) {
                BaseTask task = handler.current;
                // The running task is marked failed and cancelled before the handler is cleared
                // and screen 5 opens.
                task.state = 2;
                task.onCancel();
            }
            handler.clear();
            RecordCache.getStageView().switchScreen((byte) 5, 1);
            selectionPermitted = true;
        }
        if (selectionPermitted || super.checkPermission(command)) {
            return true;
        }
        return false;
    }

    public final boolean onEvent(Element element, int startTime, int endTime) {
        return super.onEvent(element, startTime, endTime);
    }

    public final void onCreate() {
        if (this.status == 5) {
            if (!this.busy) {
                checkPermission(-22);
            }
        } else {
            // Until status is 5 the open is deferred to the next touch.
            this.pendingStart = true;
        }
    }

    public final void showPair(CString contextName, CString startScreen) {
        ViewBuilder builder = this.panel;
        builder.layoutId = 28;
        builder.firstLine.set(contextName);
        builder.secondLine.set(startScreen);
        builder.rebuild();
        this.leftKey.set(4, -1);
        this.rightKey.set(-1, 0);
    }

    public final void showMenu(CString menu) {
        ViewBuilder builder = this.panel;
        builder.layoutId = 4;
        builder.menuText.set(menu);
        // A menu screen of type 4 already shown is relaid out in place; anything else is rebuilt.
        if (builder.activeMenu == null || builder.activeMenu.getTypeId() != 4) {
            builder.rebuild();
            return;
        }
        ((MenuScreen2) builder.activeMenu).layoutMenu(builder.menuText);
    }
}
