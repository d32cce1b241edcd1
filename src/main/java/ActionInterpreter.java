public final class ActionInterpreter {
    public ScreenStack valueStack;
    public ScreenHost handler;

    /**
     * Returns true only when one of the three stages handles the command: resume/pause, screen
     * navigation, or game action. Unknown codes fall through to createHandler, and the command
     * counts as handled only if that returns a widget.
     */
    public final boolean dispatchCommand(final int n) {
        boolean b = true;
        final ScreenStack valueStack = this.valueStack;
        if (n == -78) {
            final Widget peek;
            if ((peek = valueStack.peek()) != null) {
                peek.onCreate();
            }
        }
        else if (n == -79) {
            final Widget peek;
            if ((peek = valueStack.peek()) != null) {
                peek.onPause();
            }
        }
        else {
            b = false;
        }
        boolean b2 = b;
        if (!b) {
            boolean b3 = true;
            final ScreenStack valueStack2 = this.valueStack;
            // These cases recurse through dispatchCommand. Each chain shown here ends in a
            // navigation or handler case.
            switch (n) {
                default: {
                    final Widget handler = RecordCache.createHandler(n);
                    if (handler != null) {
                        this.pushValue(handler);
                        break;
                    }
                    b3 = false;
                    break;
                }
                case 56: {
                    valueStack2.popTo(58);
                    final Widget peek4 = valueStack2.peek();
                    this.handler.show(peek4);
                    break;
                }
                case 57: {
                    valueStack2.popTo(14);
                    final Widget peek5 = valueStack2.peek();
                    this.handler.show(peek5);
                    break;
                }
                case -87: {
                    this.discardTop();
                    break;
                }
                case -86: {
                    // Pushes the screens for -16, -3 and -14 directly, skipping pushValue's
                    // pruning. The array ends at the 0 sentinel and only the top screen is shown.
                    final int[] array = new int[4];
                    array[0] = -16;
                    array[1] = -3;
                    array[2] = -14;
                    array[3] = 0;
                    for (int i = 0; array[i] != 0; ++i) {
                        final Widget handler2 = RecordCache.createHandler(array[i]);
                        if (handler2 != null) {
                            final ScreenStack valueStack3 = this.valueStack;
                            // The raw push does not check the capacity of screens.
                            valueStack3.screens[valueStack3.depth++] = handler2;
                        }
                    }
                    final Widget peek6 = this.valueStack.peek();
                    this.handler.show(peek6);
                    break;
                }
                case -85: {
                    valueStack2.popTo(0);
                    // createHandler may return null here, but pushValue reads widget.kind, so the
                    // handler for these codes has to exist.
                    this.pushValue(RecordCache.createHandler(-18));
                    break;
                }
                case -84: {
                    valueStack2.popTo(0);
                    this.pushValue(RecordCache.createHandler(-16));
                    break;
                }
                case -83: {
                    final Widget peek7;
                    if ((peek7 = this.valueStack.peek()) != null) {
                        this.handler.show(peek7);
                    }
                    break;
                }
                case -74: {
                    this.discardTop();
                    break;
                }
                case -60: {
                    valueStack2.popTo(0);
                    break;
                }
                case 20: {
                    ((GameScreen2)Compression.app.canvasState).restart();
                    this.pushValue(RecordCache.createHandler(22));
                    break;
                }
                case 21: {
                    ((GameScreen2)Compression.app.canvasState).closeMenu();
                    this.pushValue(RecordCache.createHandler(23));
                    break;
                }
                case 37: {
                    valueStack2.popTo(0);
                    this.pushValue(RecordCache.createHandler(36));
                    break;
                }
                case 39: {
                    valueStack2.popTo(12);
                    final Widget peek8 = valueStack2.peek();
                    this.handler.show(peek8);
                    break;
                }
                case 38: {
                    // With no secondary items, the flow redirects to command 47 instead of
                    // popping.
                    if (((GameScreen2)Compression.app.canvasState).secondaryList.items.size() > 0) {
                        valueStack2.popTo(56);
                        final Widget peek9 = valueStack2.peek();
                        this.handler.show(peek9);
                        break;
                    }
                    this.dispatchCommand(47);
                    break;
                }
                case 46: {
                    valueStack2.popTo(58);
                    // Pops down to 58 and then one more level before chaining to 45.
                    valueStack2.pop();
                    this.dispatchCommand(45);
                    break;
                }
                case 53: {
                    valueStack2.popTo(0);
                    if (((GameScreen2)Compression.app.canvasState).secondaryList.items.size() == 0) {
                        this.pushValue(RecordCache.createHandler(47));
                        break;
                    }
                    this.pushValue(RecordCache.createHandler(32));
                    break;
                }
                case 50: {
                    valueStack2.pop();
                    this.dispatchCommand(-74);
                    break;
                }
            }
            b2 = b3;
        }
        if (!b2) {
            final GameScreen2 game = (GameScreen2)Compression.app.canvasState;
            final GameSession stageView = RecordCache.getStageView();
            final SaveManager party = ((GameScreen2)Compression.app.canvasState).party;
            final MapState map = ((GameScreen2)Compression.app.canvasState).map;
            boolean b3 = true;
            switch (n) {
                default: {
                    b3 = false;
                    break;
                }
                case -93: {
                    // When entry 3 is disabled, the flow goes through -80, which selects the first
                    // record and returns to the main screen.
                    if (!party.screens[0].isSet(3)) {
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
                    final SortedItemList primaryList4 = game.primaryList;
                    RecordCache.deleteStores(new CString(((TextSpan)primaryList4.items.elementAt(primaryList4.indexOfId(primaryList4.selectedId))).secondaryIndex));
                    primaryList4.removeSelected();
                    this.dispatchCommand(-74);
                    break;
                }
                case -82: {
                    game.restart();
                    this.dispatchCommand(-74);
                    break;
                }
                case -81: {
                    final SortedItemList primaryList2 = game.primaryList;
                    RecordCache.setMode(((TextSpan)primaryList2.items.elementAt(primaryList2.indexOfId(stageView.currentPc))).secondaryIndex);
                    stageView.dirty = true;
                    this.dispatchCommand(-85);
                    break;
                }
                case -80: {
                    party.screens[0].getSlot(3).setHasData(false);
                    party.screens[0].push(1);
                    final SortedItemList primaryList3;
                    final int indexOfId2 = (primaryList3 = game.primaryList).indexOfId(primaryList3.selectedId);
                    final TextSpan textSpan = (TextSpan)primaryList3.items.elementAt(indexOfId2);
                    RecordCache.setMode(textSpan.secondaryIndex);
                    final short currentPc = (short)textSpan.primaryIndex;
                    stageView.startIndex = textSpan.shift;
                    stageView.currentPc = currentPc;
                    stageView.dirty = false;
                    this.dispatchCommand(-85);
                    break;
                }
                case -77: {
                    final SaveManager party2;
                    (party2 = ((GameScreen2)Compression.app.canvasState).party).writeRecord(0);
                    party2.writeRecord(2);
                    party2.writeRecord(4);
                    party2.writeRecord(5);
                    final Widget current;
                    final ItemModel model;
                    if ((current = this.handler.current) != null && ((model = RecordCache.getStageView().scriptSet) == null || model.active.isActive())) {
                        current.onSelect(1);
                    }
                    break;
                }
                case -73: {
                    game.quitToMenu();
                    break;
                }
                case -72: {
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
                    ((GameScreen2)Compression.app.canvasState).cache.setEnabled(false);
                    break;
                }
                case -61: {
                    ((GameScreen2)Compression.app.canvasState).cache.setEnabled(true);
                    break;
                }
            }
            b2 = b3;
        }
        return b2;
    }

    /**
     * Screens of kind 25 stack on top of anything. Other screens first pop transient screens of
     * kinds 26–39 and 47–54 off the top.
     */
    private void pushValue(final Widget widget) {
        if (widget.kind != 25) {
            final ScreenStack valueStack = this.valueStack;
            // drop transient screens from the top before pushing
            while (valueStack.depth != 0) {
                final int kind = valueStack.peek().kind;
                if (!(kind >= 26 && kind <= 39) && !(kind >= 47 && kind <= 54)) {
                    break;
                }
                valueStack.pop();
            }
        }
        final ScreenStack valueStack2 = this.valueStack;
        valueStack2.screens[valueStack2.depth++] = widget;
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
