/**
 * Turns integer command codes into changes to the screen stack and to game state. dispatchCommand
 * tries three stages in turn: codes -78 and -79 go to the top widget, navigation codes pop or push
 * screens on valueStack, and game-action codes act on the current GameScreen2 and its party,
 * settings and lists. Many cases call dispatchCommand again with another code, so one command can
 * end in a navigation step. pushValue and discardTop change the stack and then show its new top
 * through handler.
 */
public final class ActionInterpreter {
    public ScreenStack valueStack;
    public ScreenHost handler;

    /**
     * Returns true only when one of the three stages handles the command: resume/pause, screen
     * navigation, or game action. Unknown codes fall through to createScreen, and the command
     * counts as handled only if that returns a widget.
     */
    public final boolean dispatchCommand(final int command) {
        // Only a code other than -78 and -79 clears this, so those two codes count as handled even
        // when the stack is empty and nothing is called.
        boolean lifecycle = true;
        final ScreenStack valueStack = this.valueStack;
        if (command == -78) {
            final Widget peek;
            if ((peek = valueStack.peek()) != null) {
                // An empty stack gives a null peek, and then no widget is notified.
                peek.onCreate();
            }
        }
        else if (command == -79) {
            final Widget peek;
            if ((peek = valueStack.peek()) != null) {
                peek.onPause();
            }
        }
        else {
            lifecycle = false;
        }
        boolean handled = lifecycle;
        if (!lifecycle) {
            // Every listed case leaves this true. Only the default branch clears it, and only when
            // createScreen has nothing for the code, which lets the code reach the game-action
            // stage.
            boolean known = true;
            switch (command) {
                default: {
                    // Any code not listed here, including codes that other cases dispatch such as
                    // 45 or 47, is tried as a screen id. A widget that is found is pushed through
                    // pushValue and is pruned and shown there.
                    final Widget handler = RecordCache.createScreen(command);
                    if (handler != null) {
                        this.pushValue(handler);
                        break;
                    }
                    known = false;
                    break;
                }
                case 56: {
                    // Unwinds the stack with popTo and re-shows the screen left on top. Codes 57
                    // and 39 do the same with 14 and 12.
                    valueStack.popTo(58);
                    this.handler.show(valueStack.peek());
                    break;
                }
                case 57: {
                    valueStack.popTo(14);
                    this.handler.show(valueStack.peek());
                    break;
                }
                case -87: {
                    // Same as -74: pops one screen and shows the new top if there is one.
                    this.discardTop();
                    break;
                }
                case -86: {
                    // Pushes the screens for -16, -3 and -14 directly, skipping pushValue's
                    // pruning. The list ends at the 0 sentinel and only the top screen is shown.
                    final int[] codes = new int[4];
                    codes[0] = -16;
                    codes[1] = -3;
                    codes[2] = -14;
                    codes[3] = 0;
                    for (int i = 0; codes[i] != 0; ++i) {
                        final Widget screen = RecordCache.createScreen(codes[i]);
                        if (screen != null) {
                            valueStack.screens[valueStack.depth++] = screen;
                        }
                    }
                    // Only the last screen created here is shown. The screens below it are stacked
                    // but not shown.
                    this.handler.show(this.valueStack.peek());
                    break;
                }
                case -85: {
                    valueStack.popTo(0);
                    // Resets the stack and pushes screen -18. pushValue reads widget.kind, so
                    // createScreen must return a widget for this id. Case -84 does the same with
                    // -16.
                    this.pushValue(RecordCache.createScreen(-18));
                    break;
                }
                case -84: {
                    valueStack.popTo(0);
                    this.pushValue(RecordCache.createScreen(-16));
                    break;
                }
                case -83: {
                    final Widget peek7;
                    if ((peek7 = this.valueStack.peek()) != null) {
                        // Re-shows the current top without changing the stack. Nothing happens
                        // when the stack is empty.
                        this.handler.show(peek7);
                    }
                    break;
                }
                case -74: {
                    this.discardTop();
                    break;
                }
                case -60: {
                    // Empties the stack without showing anything.
                    valueStack.popTo(0);
                    break;
                }
                case 20: {
                    ((GameScreen2)Compression.app.canvasState).restart();
                    // Restarts the game before pushing screen 22. Case 21 closes the menu and
                    // pushes screen 23 instead.
                    this.pushValue(RecordCache.createScreen(22));
                    break;
                }
                case 21: {
                    ((GameScreen2)Compression.app.canvasState).closeMenu();
                    this.pushValue(RecordCache.createScreen(23));
                    break;
                }
                case 37: {
                    valueStack.popTo(0);
                    this.pushValue(RecordCache.createScreen(36));
                    break;
                }
                case 39: {
                    valueStack.popTo(12);
                    this.handler.show(valueStack.peek());
                    break;
                }
                case 38: {
                    // With items in secondaryList, unwinds to 56. With none, it falls back to code
                    // 47, which reaches the default branch and pushes createScreen(47) if that
                    // exists.
                    if (((GameScreen2)Compression.app.canvasState).secondaryList.items.size() > 0) {
                        valueStack.popTo(56);
                        this.handler.show(valueStack.peek());
                        break;
                    }
                    this.dispatchCommand(47);
                    break;
                }
                case 46: {
                    valueStack.popTo(58);
                    // Unwinds to 58 and drops one more screen. Code 45 then goes through the
                    // default branch, which pushes its screen if one exists.
                    valueStack.pop();
                    this.dispatchCommand(45);
                    break;
                }
                case 53: {
                    valueStack.popTo(0);
                    // After clearing the stack, an empty secondaryList selects screen 47 and a
                    // non-empty one selects screen 32.
                    if (((GameScreen2)Compression.app.canvasState).secondaryList.items.size() == 0) {
                        this.pushValue(RecordCache.createScreen(47));
                        break;
                    }
                    this.pushValue(RecordCache.createScreen(32));
                    break;
                }
                case 50: {
                    valueStack.pop();
                    // The pop here plus the pop in -74 removes two screens in total, and then the
                    // new top is shown.
                    this.dispatchCommand(-74);
                    break;
                }
            }
            handled = known;
        }
        if (!handled) {
            // Runs only for codes the first two stages did not know. Every one of these lines
            // casts canvasState to GameScreen2, even for a code that turns out to be unknown.
            final GameScreen2 game = (GameScreen2)Compression.app.canvasState;
            final GameSession stageView = RecordCache.getStageView();
            final SaveManager party = ((GameScreen2)Compression.app.canvasState).party;
            final MapState map = ((GameScreen2)Compression.app.canvasState).settings;
            boolean known = true;
            switch (command) {
                default: {
                    known = false;
                    break;
                }
                case -93: {
                    // When slot 3 of record set 0 is not set, this acts as -80. Otherwise it goes
                    // to -29 if the selected item's primaryIndex is the session's current command,
                    // and to 19 if not.
                    if (!party.recordSets[0].isSet(3)) {
                        this.dispatchCommand(-80);
                        break;
                    }
                    final SortedItemList primaryList = ((GameScreen2)Compression.app.canvasState).primaryList;
                    final int indexOfId = primaryList.indexOfId(primaryList.selectedId);
                    if (stageView.isCurrentCommand(((TextSpan)primaryList.items.elementAt(indexOfId)).primaryIndex)) {
                        this.dispatchCommand(-29);
                        break;
                    }
                    this.dispatchCommand(19);
                    break;
                }
                case 34: {
                    // Deletes the selected installed episode's stores and goes back.
                    final SortedItemList primaryList = game.primaryList;
                    RecordCache.deleteStores(new CString(((TextSpan)primaryList.items.elementAt(primaryList.indexOfId(primaryList.selectedId))).secondaryIndex));
                    // The item is removed from the list after its stores are deleted. Then -74
                    // pops back to the previous screen.
                    primaryList.removeSelected();
                    this.dispatchCommand(-74);
                    break;
                }
                case -82: {
                    game.restart();
                    this.dispatchCommand(-74);
                    break;
                }
                case -81: {
                    final SortedItemList primaryList = game.primaryList;
                    // Looks up the item by stageView.episodeId rather than by the selection. It
                    // marks the session dirty and resets the stack through -85.
                    RecordCache.setMode(((TextSpan)primaryList.items.elementAt(primaryList.indexOfId(stageView.episodeId))).secondaryIndex);
                    stageView.dirty = true;
                    this.dispatchCommand(-85);
                    break;
                }
                case -80: {
                    // Clears slot 3, pushes 1 onto record set 0, then copies the selected item's
                    // shift and primaryIndex into the session. Unlike -81, it leaves dirty false.
                    party.recordSets[0].getSlot(3).setHasData(false);
                    party.recordSets[0].push(1);
                    final SortedItemList primaryList;
                    final int indexOfId = (primaryList = game.primaryList).indexOfId(primaryList.selectedId);
                    final TextSpan textSpan = (TextSpan)primaryList.items.elementAt(indexOfId);
                    RecordCache.setMode(textSpan.secondaryIndex);
                    // The cast keeps only the low 16 bits of primaryIndex.
                    final short currentPc = (short)textSpan.primaryIndex;
                    stageView.startSceneId = textSpan.shift;
                    stageView.episodeId = currentPc;
                    stageView.dirty = false;
                    this.dispatchCommand(-85);
                    break;
                }
                case -77: {
                    // Writes records 0, 2, 4 and 5. It then calls onSelect(1) on the current
                    // widget only if there is no scriptSet or its active flag reports active.
                    party.writeRecord(0);
                    party.writeRecord(2);
                    party.writeRecord(4);
                    party.writeRecord(5);
                    final Widget current;
                    final ItemModel model;
                    if ((current = this.handler.current) != null && ((model = RecordCache.getStageView().scriptSet) == null || model.active.isActive())) {
                        current.onSelect(1);
                    }
                    break;
                }
                case -73: {
                    game.quit();
                    break;
                }
                case -72: {
                    // Codes -72, -71 and -70 set textSpeed to 2, 1 and 0.
                    map.textSpeed = 2;
                    break;
                }
                case -71: {
                    map.textSpeed = 1;
                    break;
                }
                case -70: {
                    map.textSpeed = 0;
                    break;
                }
                case -62: {
                    ((GameScreen2)Compression.app.canvasState).sound.setEnabled(false);
                    break;
                }
                case -61: {
                    ((GameScreen2)Compression.app.canvasState).sound.setEnabled(true);
                    break;
                }
            }
            // Left false only when neither switch knew the code, so the caller sees false just for
            // unrecognised codes.
            handled = known;
        }
        return handled;
    }

    private void pushValue(final Widget widget) {
        // Kind 25 is pushed on top of whatever is there, with no pruning.
        if (widget.kind != 25) {
            final ScreenStack valueStack = this.valueStack;
            // drop transient screens from the top before pushing
            while (valueStack.depth != 0) {
                final int kind = valueStack.peek().kind;
                // For example, a stack of kinds [10, 30, 50] that receives kind 12 pops 50 and 30
                // and ends as [10, 12]. Popping stops at the first kind outside 26–39 and 47–54,
                // or when the stack is empty.
                if (!(kind >= 26 && kind <= 39) && !(kind >= 47 && kind <= 54)) {
                    break;
                }
                valueStack.pop();
            }
        }
        final ScreenStack valueStack = this.valueStack;
        // Writes straight into the screens array and bumps depth, then shows the pushed widget.
        valueStack.screens[valueStack.depth++] = widget;
        this.handler.show(widget);
    }

    private void discardTop() {
        final ScreenStack valueStack;
        (valueStack = this.valueStack).pop();
        final Widget peek;
        if ((peek = valueStack.peek()) != null) {
            this.handler.show(peek);
        }
    }
}
