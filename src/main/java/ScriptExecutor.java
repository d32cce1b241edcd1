abstract class ScriptExecutor extends Codec
{
    private static final int MAX_STACK_FRAME_SIZE = 4096;
    private CString[] stringSlots;
    private short primary;
    private short secondary;
    private short register;
    private short localVarOffset;
    private int stackCapacity;
    private short[] stack;
    public short[] globals;
    public short[] operands;
    public short frameBase;
    public short pc;
    public short pendingFrameDelta;
    public short sp;
    public short argCount;
    public short localCount;
    public short globalCount;
    public short codeLength;
    public short slotCount;
    public byte[] opcodes;

    public byte status;
    public int command;
    public int remaining;

    public ScriptExecutor() {
        this.stack = null;
        this.opcodes = null;
        this.operands = null;
        this.globals = null;
        this.stringSlots = null;
        this.status = -1;
        this.command = 58;
        return;
    }

    public final boolean isActive() {
        boolean bl = false;
        if (this.mode == 8) {
            bl = true;
        }
        return bl;
    }

    public final void onEnter() {
        super.onEnter();
        this.pendingFrameDelta = -1;
        this.localVarOffset = 28666;
        if (this.stack == null || this.MAX_STACK_FRAME_SIZE != this.stackCapacity) {
            this.stack = null;
            this.stack = new short[this.MAX_STACK_FRAME_SIZE];
        }
        this.stackCapacity = this.MAX_STACK_FRAME_SIZE;
        this.stringSlots = null;
        this.stringSlots = new CString[5];
        return;
    }

    public final void onExit() {
        this.stack = null;
        this.opcodes = null;
        this.operands = null;
        this.globals = null;
        if (this.stringSlots != null) {
            int i = 0;
            while (i < 5) {
                if (this.stringSlots[i] != null) {
                    this.stringSlots[i] = null;
                }
                ++i;
            }
            this.stringSlots = null;
        }
        super.onExit();
        return;
    }

    public final boolean isDone() {
        boolean result = false;
        boolean matched = this.mode == 5;
        if (!matched) {
            matched = this.mode == 3;
            if (!matched) {
                matched = this.mode == 6;
                if (!matched) {
                    matched = this.mode == 9;
                    if (!matched) {
                        return result;
                    }
                }
            }
        }
        result = true;
        return result;
    }

    public boolean isFinished() {
        boolean done = false;
        outer:
        switch (this.mode) {
            case 0: {
                this.status = 1;
                break;
            }
            case 1: {
                for (; !done; done = true) {
                    if (this.mode != 7) {
                        int budget = 2000000000;
                        run:
                        while (budget-- > 0) {
                            byte opcode = this.opcodes[this.pc];
                            short operand = this.operands[this.pc];
                            short top = this.stack[this.sp];
                            if (this.sp > 0) {
                                top = this.stack[this.sp - 1];
                            }
                            switch (opcode) {
                                case 1: {
                                    this.primary = operand;
                                    break;
                                }
                                case 3: {
                                    this.primary = this.pop();
                                    break;
                                }
                                case 4: {
                                    this.secondary = this.pop();
                                    break;
                                }
                                case 5: {
                                    this.primary = top;
                                    break;
                                }
                                case 7: {
                                    this.push(this.primary);
                                    break;
                                }
                                case 8: {
                                    this.push(this.secondary);
                                    break;
                                }
                                case 10: {
                                    short right = this.pop();
                                    this.pushBool(this.pop() == right);
                                    break;
                                }
                                case 11: {
                                    this.pushBool(this.pop() != this.pop());
                                    break;
                                }
                                case 12: {
                                    this.pushBool(this.pop() < this.pop());
                                    break;
                                }
                                case 13: {
                                    this.pushBool(this.pop() <= this.pop());
                                    break;
                                }
                                case 14: {
                                    this.pushBool(this.pop() > this.pop());
                                    break;
                                }
                                case 15: {
                                    this.pushBool(this.pop() >= this.pop());
                                    break;
                                }
                                case 17: {
                                    short right = this.pop();
                                    this.pushBool(!(this.pop() == 0 && right == 0));
                                    break;
                                }
                                case 18: {
                                    short right = this.pop();
                                    short left = this.pop();
                                    this.pushBool(right != 0 && left != 0);
                                    break;
                                }
                                case 19: {
                                    if (this.pop() == 0) {
                                        this.push((short)1);
                                        break;
                                    }
                                    this.push((short)0);
                                    break;
                                }
                                case 21: {
                                    this.sp--;
                                    break;
                                }
                                case 22: {
                                    this.sp -= 2;
                                    break;
                                }
                                case 23: {
                                    this.sp -= 3;
                                    break;
                                }
                                case 24: {
                                    this.sp -= 4;
                                    break;
                                }
                                case 25: {
                                    this.sp -= operand;
                                    break;
                                }
                                case 26: {
                                    this.push(operand);
                                    break;
                                }
                                case 27: {
                                    // push both operand bytes as signed values
                                    short low = (short)(operand & 0xff);
                                    short high = (short)(operand >> 8 & 0xff);
                                    if (low > 127) {
                                        low -= 256;
                                    }
                                    if (high > 127) {
                                        high -= 256;
                                    }
                                    this.push(low);
                                    this.push(high);
                                    break;
                                }
                                case 28: {
                                    this.push(top);
                                    break;
                                }
                                case 30: {
                                    this.command = operand;
                                    this.status = 2;
                                    this.pc++;
                                    break run;
                                }
                                case 31: {
                                    this.register = (short)(operand & 0xff);
                                    this.command = (short)(operand >> 8 & 0xff);
                                    this.status = 2;
                                    this.pc++;
                                    break run;
                                }
                                case 32: {
                                    this.register = operand;
                                    break;
                                }
                                case 33: {
                                    this.push(this.register);
                                    break;
                                }
                                case 34: {
                                    this.sp = (short)(this.frameBase - 1);
                                    this.frameBase = this.stack[this.sp];
                                    break;
                                }
                                case 35: {
                                    this.push((short)(this.frameBase + operand + this.localVarOffset));
                                    break;
                                }
                                case 36: {
                                    this.push((short)(-this.pop()));
                                    break;
                                }
                                case 37: {
                                    this.writeVar(this.primary, (short)(this.readVar(this.primary) + 1));
                                    break;
                                }
                                case 38: {
                                    this.writeVar(this.primary, (short)(this.readVar(this.primary) - 1));
                                    break;
                                }
                                case 40: {
                                    this.pc += operand - 1;
                                    break;
                                }
                                case 41: {
                                    this.pc = (short)(operand - 1);
                                    break;
                                }
                                case 42: {
                                    if (this.pop() != 0) {
                                        this.pc += operand - 1;
                                    }
                                    break;
                                }
                                case 43: {
                                    if (this.pop() == 0) {
                                        this.pc += operand - 1;
                                    }
                                    break;
                                }
                                case 44: {
                                    if (top != 0) {
                                        this.pc += operand - 1;
                                    }
                                    break;
                                }
                                case 45: {
                                    if (top == 0) {
                                        this.pc += operand - 1;
                                    }
                                    break;
                                }
                                case 46: {
                                    if (this.pop() == this.primary) {
                                        this.pc += operand - 1;
                                    }
                                    break;
                                }
                                case 50: {
                                    this.status = 6;
                                    break;
                                }
                                case 51: {
                                    this.status = 7;
                                    break run;
                                }
                                case 62: {
                                    short value = this.pop();
                                    this.writeVar(this.pop(), value);
                                    this.push(value);
                                    break;
                                }
                                case 63: {
                                    this.stack[this.sp - 1] = this.readVar(top);
                                    break;
                                }
                                case 64: {
                                    this.push(this.readVar(operand));
                                    break;
                                }
                                case 65: {
                                    this.push(this.readVar((short)(this.frameBase + operand + this.localVarOffset)));
                                    break;
                                }
                                case 66: {
                                    this.push((short)(this.pc + 1));
                                    break;
                                }
                                case 67: {
                                    this.pc = this.pop();
                                    break;
                                }
                                case 70: {
                                    this.sp = this.pop();
                                    break;
                                }
                                case 72: {
                                    this.push(this.frameBase);
                                    break;
                                }
                                case 74: {
                                    this.frameBase = this.sp;
                                    break;
                                }
                                case 80: {
                                    this.push((short)(this.pop() + this.pop()));
                                    break;
                                }
                                case 81: {
                                    short p1 = this.pop();
                                    this.push((short)(this.pop() - p1));
                                    break;
                                }
                                case 82: {
                                    this.push((short)(this.pop() * this.pop()));
                                    break;
                                }
                                case 83: {
                                    short p1 = this.pop();
                                    this.push((short)(this.pop() / p1));
                                    break;
                                }
                                case 84: {
                                    short p1 = this.pop();
                                    this.push((short)(this.pop() % p1));
                                    break;
                                }
                                case 90: {
                                    this.push((short)0);
                                    break;
                                }
                                case 91: {
                                    this.push((short)1);
                                    break;
                                }
                                case 92: {
                                    // low byte is compared with the primary register, high byte is the jump offset
                                    short jump = (short)(operand >> 8 & 0xff);
                                    if ((short)(operand & 0xff) == this.primary) {
                                        this.pc = (short)(this.pc + jump - 1);
                                    }
                                    break;
                                }
                                case 95:
                                case 96:
                                case 97:
                                case 98: {
                                    this.push((short)(this.frameBase + (opcode - 95) + this.localVarOffset));
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            this.pc++;
                        }
                    }
                }
                return done;
            }
            case 2: {
                this.pendingFrameDelta = this.register;
                this.register = -1;
                ShopScreen screen = (ShopScreen)this;
                short returnValue = -1;
                int cmd;
                switch (cmd = screen.command) {
                    case 0: {
                        GameSession ga = RecordCache.getStageView();
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        short data = ((ScriptExecutor)screen).peekArg(2);
                        short value = ((ScriptExecutor)screen).peekArg(3);
                        ga.map.setShort(key, data, value);
                        break;
                    }
                    case 1: {
                        GameSession ga = RecordCache.getStageView();
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        short data = ((ScriptExecutor)screen).peekArg(2);
                        returnValue = ga.map.getShort(key, data);
                        break;
                    }
                    case 2: {
                        GameSession ga = RecordCache.getStageView();
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        short dataIndex = ((ScriptExecutor)screen).peekArg(2);
                        short bitIndex = ((ScriptExecutor)screen).peekArg(3);
                        short value = ((ScriptExecutor)screen).peekArg(4);
                        RecordCache map = ga.map;
                        short tileKey = map.getShort(key, dataIndex);
                        short updated;
                        if (value == 1) {
                            updated = (short)(tileKey | 1 << bitIndex);
                        } else {
                            updated = (short)(tileKey & ~(1 << bitIndex));
                        }
                        map.setShort(key, dataIndex, updated);
                        break;
                    }
                    case 3: {
                        GameSession ga = RecordCache.getStageView();
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        short dataIndex = ((ScriptExecutor)screen).peekArg(2);
                        short bitIndex = ((ScriptExecutor)screen).peekArg(3);
                        RecordCache map = ga.map;
                        int bit = 0;
                        if ((map.getShort(key, dataIndex) >> bitIndex & 1) != 0) {
                            bit = 1;
                        }
                        returnValue = (short)bit;
                        break;
                    }
                    case 4: {
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        RecordCache.getStageView().map.setShort((short)0, (short)2003, key);
                        break;
                    }
                    case 5: {
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        short num = (short)(key + 1);
                        short data = ((ScriptExecutor)screen).readVar(key);
                        short f = (short)(num + 1);
                        short posX = ((ScriptExecutor)screen).readVar(num);
                        short g = (short)(f + 1);
                        CString t_cstring = ((ScriptExecutor)screen).readString(((ScriptExecutor)screen).readVar(f));
                        short[] t_arr = new short[42];
                        for (int i = 0; i < 42; i++) {
                            short addr = g;
                            g++;
                            t_arr[i] = ((ScriptExecutor)screen).readVar(addr);
                        }
                        RecordCache map = RecordCache.getStageView().map;
                        map.setShort(data, (short)4003, posX);
                        map.setObject(data, (short)4004, t_cstring);
                        for (short i = 4005; i < 4047; i++) {
                            map.setShort(data, i, t_arr[i - 4005]);
                        }
                        break;
                    }
                    case 6: {
                        CString str = screen.readStringArg(1);
                        CString str2 = screen.readStringArg(2);
                        RecordCache.getStageView().map.storePair(str, str2);
                        break;
                    }
                    case 7: {
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        short slot = ((ScriptExecutor)screen).peekArg(2);
                        CString data = screen.readStringArg(3);
                        RecordCache.getStageView().map.setObject(key, slot, data);
                        break;
                    }
                    case 8: {
                        short p1 = ((ScriptExecutor)screen).peekArg(1);
                        short key = ((ScriptExecutor)screen).peekArg(2);
                        ((ScriptExecutor)screen).writeString(RecordCache.getStageView().map.getObject(p1, key), ((ScriptExecutor)screen).peekArg(3));
                        break;
                    }
                    case 9: {
                        short p1 = ((ScriptExecutor)screen).peekArg(1);
                        short param_index = ((ScriptExecutor)screen).peekArg(2);
                        RecordCache map = RecordCache.getStageView().map;
                        for (short i = 4005; i < 4047; i++) {
                            map.setShort(p1, i, map.getShort(param_index, i));
                        }
                        ObjectManager go = ((GameScreen2)Compression.app.canvasState).camera;
                        if (go.entries != null) {
                            for (int i = 0; i < go.capacity; i++) {
                                if (go.entries[i] != null && go.entries[i].getTypeId() == 32 && go.entries[i].isFinished()) {
                                    go.entries[i].setParent((Container)null);
                                    go.entries[i].dispose();
                                    go.entries[i] = null;
                                }
                            }
                            go.compact();
                        }
                        break;
                    }
                    case 10: {
                        short count;
                        if ((count = ((ScriptExecutor)screen).peekArg(1)) > 0) {
                            short index = ((ScriptExecutor)screen).peekArg(2);
                            for (int i = 0; i < count; i += 2) {
                                short next = (short)(index + 1);
                                short key_gold = ((ScriptExecutor)screen).readVar(index);
                                index = (short)(next + 1);
                                short number = ((ScriptExecutor)screen).readVar(next);
                                RecordCache.getStageView().map.setShort(key_gold, (short)4000, number);
                            }
                        }
                        break;
                    }
                    case 11: {
                        short count;
                        if ((count = ((ScriptExecutor)screen).peekArg(1)) > 0) {
                            short index = ((ScriptExecutor)screen).peekArg(2);
                            for (int i = 0; i < count; i++) {
                                short key_currency = ((ScriptExecutor)screen).readVar((short)(index + i));
                                RecordCache.getStageView().map.setShort((short)0, key_currency, (short)0);
                            }
                        }
                        break;
                    }
                    case 12: {
                        GameSession ga = RecordCache.getStageView();
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        CString cstring = screen.readStringArg(2);
                        CString lookup = screen.readStringArg(3);
                        CString pair;
                        if ((pair = ((GameScreen2)Compression.app.canvasState).battle.getObject(key, (short)4004)) != null) {
                            ga.map.storePair(cstring, pair);
                        } else {
                            ga.map.storePair(cstring, lookup);
                        }
                        ga.map.copyRecord(((GameScreen2)Compression.app.canvasState).battle, key);
                        break;
                    }
                    case 13: {
                        GameSession ga = RecordCache.getStageView();
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        short data = ((ScriptExecutor)screen).peekArg(2);
                        RecordCache map = ga.map;
                        short value;
                        if ((value = ((GameScreen2)Compression.app.canvasState).battle.getShort(key, data)) != -1) {
                            map.setShort(key, key, value);
                        }
                        break;
                    }
                    case 14: {
                        GameSession ga = RecordCache.getStageView();
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        short data = ((ScriptExecutor)screen).peekArg(2);
                        RecordCache map = ga.map;
                        CString str_res;
                        if ((str_res = ((GameScreen2)Compression.app.canvasState).battle.getObject(key, data)) != null) {
                            map.setObject(key, key, str_res);
                        }
                        break;
                    }
                    case 15: {
                        GameSession ga = RecordCache.getStageView();
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        CString cstring = screen.readStringArg(2);
                        CString value;
                        if ((value = ga.getFrameAt(key)) != null) {
                            ((GameScreen2)Compression.app.canvasState).battle.storePair(cstring, value);
                        }
                        ((GameScreen2)Compression.app.canvasState).battle.copyRecord(ga.map, key);
                        break;
                    }
                    case 16: {
                        GameSession ga = RecordCache.getStageView();
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        short data = ((ScriptExecutor)screen).peekArg(2);
                        RecordCache mb = ((GameScreen2)Compression.app.canvasState).battle;
                        short value;
                        if ((value = ga.map.getShort(key, data)) != -1) {
                            mb.setShort(key, key, value);
                        }
                        break;
                    }
                    case 17: {
                        GameSession ga = RecordCache.getStageView();
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        short data = ((ScriptExecutor)screen).peekArg(2);
                        RecordCache mb = ((GameScreen2)Compression.app.canvasState).battle;
                        CString str_res;
                        if ((str_res = ga.map.getObject(key, data)) != null) {
                            mb.setObject(key, key, str_res);
                        }
                        break;
                    }
                    case 18: {
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        RecordCache.getStageView().executeOp((byte)1, key);
                        break;
                    }
                    case 19: {
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        SoundPlayer3 lcp = ((GameScreen2)Compression.app.canvasState).cache;
                        int sound = 12;
                        switch (key) {
                            case 0: {
                                sound = 2;
                                break;
                            }
                            case 1: {
                                sound = 0;
                                break;
                            }
                            case 2: {
                                sound = 4;
                                break;
                            }
                            case 3: {
                                sound = 5;
                                break;
                            }
                            case 4: {
                                sound = 3;
                                break;
                            }
                            case 5: {
                                sound = 6;
                                break;
                            }
                            case 6: {
                                sound = 7;
                                break;
                            }
                            case 7: {
                                sound = 8;
                                break;
                            }
                            case 8: {
                                sound = 9;
                                break;
                            }
                            case 9: {
                                sound = 10;
                                break;
                            }
                            case 10: {
                                sound = 11;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        lcp.playSound(sound);
                        break;
                    }
                    case 22: {
                        short num = ((ScriptExecutor)screen).peekArg(1);
                        short index = ((ScriptExecutor)screen).peekArg(2);
                        short[] t_arr = new short[num];
                        for (short i = 0; i < num; i++) {
                            t_arr[i] = ((ScriptExecutor)screen).readVar((short)(index + i));
                        }
                        ViewBuilder panelState = RecordCache.getStageView().battle.panel;
                        panelState.mode = 8;
                        panelState.count = num;
                        for (int i = 0; i < num; i++) {
                            panelState.keyCodes[i] = t_arr[i];
                        }
                        panelState.cancel();
                        break;
                    }
                    case 23:
                    case 24: {
                        if (!RecordCache.getAnimators()[24].running) {
                            int argIndex = 1;
                            short style = 0;
                            if (cmd == 23) {
                                argIndex = 2;
                                style = ((ScriptExecutor)screen).peekArg(1);
                            }
                            int nextArg = argIndex + 1;
                            CString p3 = screen.getStringArg(argIndex);
                            if (cmd == 23 && style == -2) {
                                p3.insert(0, (byte)40);
                                p3.appendBytes(new CString(")").data);
                            }
                            short num = ((ScriptExecutor)screen).peekArg(nextArg);
                            short index = ((ScriptExecutor)screen).peekArg(nextArg + 1);
                            ViewBuilder panelState = RecordCache.getStageView().battle.panel;
                            panelState.mode = 0;
                            panelState.currentId = num;
                            panelState.titleText.assign(p3);
                            panelState.startIndex = index;
                            if (panelState.activeView != null && num == panelState.savedKey && panelState.activeView.getTypeId() == 0) {
                                // the dialog is already open: refresh its text in place
                                DialogBox dialogBox = (DialogBox)panelState.activeView;
                                int i = panelState.startIndex;
                                CString type = panelState.titleText;
                                dialogBox.setVisible(true);
                                dialogBox.menu.setSelection(i);
                                TextArea textArea = dialogBox.subMenu;
                                dialogBox.subMenu.setContent(type, dialogBox.getPanelX(), 1);
                                short p4 = textArea.layoutText(dialogBox.isEnabled(), dialogBox.getMinHeight(), 1);
                                textArea.setPosition((short)0, dialogBox.getMarginLeft());
                                dialogBox.resize(p4);
                                dialogBox.frameGroup.setSize((short)230, dialogBox.baseHeight);
                                dialogBox.frameGroup.setPosition((short)((dialogBox.width - dialogBox.frameGroup.width) / 2), dialogBox.getPanelY());
                                dialogBox.setContentHeight(dialogBox.baseHeight);
                                textArea.refreshAll();
                                textArea.pageOffset = 0;
                                textArea.open();
                                break;
                            }
                            panelState.cancel();
                        }
                        break;
                    }
                    case 25: {
                        CString selectAction = screen.getStringArg(1);
                        CString selectLabel = screen.getStringArg(2);
                        CString cancelAction = screen.getStringArg(3);
                        short isFadeStr = ((ScriptExecutor)screen).peekArg(4);
                        ViewBuilder panelState = RecordCache.getStageView().battle.panel;
                        panelState.mode = 1;
                        panelState.messageText.assign(selectAction);
                        panelState.optionText.assign(selectLabel);
                        panelState.cancelText.assign(cancelAction);
                        panelState.flags = isFadeStr;
                        panelState.cancel();
                        break;
                    }
                    case 26: {
                        CString selectAction = screen.getStringArg(1);
                        CString cProcedureGotPropertyPrice = screen.getStringArg(2);
                        ViewBuilder panelState = RecordCache.getStageView().battle.panel;
                        panelState.mode = 3;
                        panelState.messageText.assign(selectAction);
                        panelState.detailText.assign(cProcedureGotPropertyPrice);
                        panelState.cancel();
                        break;
                    }
                    case 27: {
                        AssetHandle entries_gm = Compression.getPanel().load(1179684, (short)11, 0);
                        ObjectReader reader_gm = entries_gm.asset;
                        CString str_res = (CString)reader_gm.nextValue(19);
                        CString msg2disp = (CString)reader_gm.nextValue(20);
                        RecordCache.getStageView().battle.showPair(str_res, msg2disp);
                        RecordCache.releaseHolder(entries_gm);
                        break;
                    }
                    case 28: {
                        CString controlLabel1 = screen.getStringArg(1);
                        CString text1 = screen.getStringArg(2);
                        RecordCache.getStageView().battle.showPair(controlLabel1, text1);
                        break;
                    }
                    case 29: {
                        CString str = screen.getStringArg(1);
                        short p1 = ((ScriptExecutor)screen).peekArg(2);
                        short p2 = ((ScriptExecutor)screen).peekArg(3);
                        ViewBuilder panelState = RecordCache.getStageView().battle.panel;
                        panelState.mode = 10;
                        panelState.messageText.assign(str);
                        panelState.flags = p1;
                        panelState.extra = p2;
                        panelState.cancel();
                        break;
                    }
                    case 30: {
                        CString p1 = screen.getStringArg(1);
                        short p2 = ((ScriptExecutor)screen).peekArg(2);
                        ((BattleScreen2)RecordCache.getStageView().battle.panel.pendingView).showText(p1, p2);
                        break;
                    }
                    case 31: {
                        ViewBuilder panelState = RecordCache.getStageView().battle.panel;
                        ((BattleScreen2)panelState.pendingView).dismissed = true;
                        RecordCache.getStageView().battle.phase = 0;
                        panelState.activeView = null;
                        panelState.pendingView = null;
                        panelState.savedKey = -1;
                        panelState.busy = false;
                        break;
                    }
                    case 32: {
                        GameSession ga = RecordCache.getStageView();
                        CString str = screen.getStringArg(1);
                        CString first = screen.readStringArg(2);
                        CString second = screen.readStringArg(3);
                        short choice = ((ScriptExecutor)screen).peekArg(4);
                        ViewBuilder panelState = ga.battle.panel;
                        panelState.mode = 7;
                        panelState.messageText.assign(str);
                        panelState.firstText.assign(first);
                        panelState.secondText.assign(second);
                        panelState.choice = choice;
                        panelState.cancel();
                        break;
                    }
                    case 33: {
                        if (!RecordCache.getAnimators()[24].running) {
                            CString str = screen.getStringArg(1);
                            RecordCache.getStageView().battle.showMenu(str);
                        }
                        break;
                    }
                    case 34: {
                        CString str = screen.getStringArg(1);
                        ViewBuilder panelState = RecordCache.getStageView().battle.panel;
                        panelState.mode = 5;
                        panelState.titleText.assign(str);
                        panelState.cancel();
                        break;
                    }
                    case 35: {
                        if (!RecordCache.getAnimators()[24].running) {
                            CString txt1 = screen.getStringArg(1);
                            CString txt2 = screen.getStringArg(2);
                            short p1 = ((ScriptExecutor)screen).peekArg(3);
                            short p2 = ((ScriptExecutor)screen).peekArg(4);
                            ViewBuilder panelState = RecordCache.getStageView().battle.panel;
                            panelState.mode = 2;
                            panelState.messageText.assign(txt1);
                            panelState.titleText.assign(txt2);
                            panelState.primaryValue = p1;
                            panelState.secondaryValue = p2;
                            panelState.cancel();
                        }
                        break;
                    }
                    case 36: {
                        short p1 = ((ScriptExecutor)screen).peekArg(1);
                        short p2 = ((ScriptExecutor)screen).peekArg(2);
                        ViewBuilder panelState = RecordCache.getStageView().battle.panel;
                        panelState.mode = 33;
                        panelState.primaryValue = p2;
                        panelState.secondaryValue = p1;
                        panelState.cancel();
                        break;
                    }
                    case 37: {
                        short p1 = ((ScriptExecutor)screen).peekArg(1);
                        ShortMap intBox = RecordCache.getShortTableHolder();
                        short currentPc = RecordCache.getStageView().currentPc;
                        boolean update = false;
                        short i;
                        if ((i = intBox.getValue(currentPc)) == -1 || p1 > i) {
                            update = true;
                        }
                        if (update) {
                            intBox.setValue(currentPc, p1);
                        }
                        break;
                    }
                    case 38: {
                        RecordCache.getController().setHighlighted(true);
                        break;
                    }
                    case 39: {
                        ((GameScreen2)Compression.app.canvasState).party.screens[0].getSlot(3).hasData = false;
                        break;
                    }
                    case 41: {
                        RecordCache map = RecordCache.getStageView().map;
                        map.shortTable.clear();
                        map.objectTable.clear();
                        BattleScreen battleScreen = RecordCache.getStageView().battle;
                        battleScreen.leftSlider.setState(4, -1);
                        battleScreen.rightSlider.setState(2, -22);
                        RecordCache.getStageView().executeOp((byte)0, -1);
                        break;
                    }
                    case 42: {
                        ((GameScreen2)Compression.app.canvasState).inputs.dispatchCommand(37);
                        break;
                    }
                    case 43: {
                        ((GameScreen2)Compression.app.canvasState).inputs.dispatchCommand(-84);
                        break;
                    }
                    case 44: {
                        returnValue = 1;
                        break;
                    }
                    case 45: {
                        short p1 = ((ScriptExecutor)screen).peekArg(1);
                        short p2 = ((ScriptExecutor)screen).peekArg(2);
                        LineCache gi = ((GameScreen2)Compression.app.canvasState).hud;
                        int i = p2 + RecordCache.getStageView().currentPc * 1000;
                        gi.rows[gi.offsetX] = new int[3];
                        int[] row = gi.rows[gi.offsetX];
                        row[0] = 101;
                        row[1] = i;
                        row[2] = p1;
                        gi.offsetX = (gi.offsetX + 1) % 30;
                        if (gi.offsetY < 30) {
                            gi.offsetY++;
                        }
                        break;
                    }
                    case 46: {
                        CString selectAction = screen.getStringArg(1);
                        short p2 = ((ScriptExecutor)screen).peekArg(2);
                        CString formula = screen.getStringArg(3);
                        BattleScreen battleScreen = RecordCache.getStageView().battle;
                        ViewBuilder panelState = battleScreen.panel;
                        panelState.mode = 29;
                        panelState.messageText.assign(selectAction);
                        panelState.cancel();
                        battleScreen.leftSlider.setState(-1, 0);
                        battleScreen.rightSlider.setState(0, 59);
                        // count the '|'-separated segments of the formula
                        int index__ = 0;
                        int p1 = 0;
                        int length__ = 0;
                        while (index__ != -1) {
                            p1 = (index__ = formula.indexOfFrom(new CString("|"), p1)) + 1;
                            length__++;
                        }
                        TimeoutHandler bGH = ((GameScreen2)Compression.app.canvasState).trigger;
                        GameSession bGC = RecordCache.getStageView();
                        int segmentCount = length__;
                        short sessionPc = bGC.currentPc;
                        bGH.target = new StateMachine();
                        if (bGH.unused == null) {
                            bGH.unused = new IntList();
                        } else {
                            IntList list = bGH.unused;
                            list.values = null;
                            list.count = 0;
                        }
                        IntList list = bGH.unused;
                        StateMachine machine = bGH.target;
                        if (!machine.isFinished()) {
                            machine.state = 2;
                            machine.cancel();
                        }
                        machine.mode = 2;
                        machine.owner = list;
                        machine.x = sessionPc;
                        machine.y = p2;
                        machine.z = segmentCount;
                        bGH.target.start();
                        bGH.elapsedTicks = 0;
                        Compression.app.canvasState.queue.add(bGH);
                        break;
                    }
                    case 47: {
                        if (!RecordCache.getAnimators()[24].running) {
                            CString str = screen.getStringArg(1);
                            CString procedureId = screen.getStringArg(2);
                            BattleScreen battleScreen = RecordCache.getStageView().battle;
                            ViewBuilder panelState = battleScreen.panel;
                            panelState.mode = 27;
                            panelState.titleText.assign(str);
                            panelState.detailText.assign(procedureId);
                            panelState.cancel();
                            battleScreen.leftSlider.setState(4, -1);
                            battleScreen.rightSlider.setState(-1, 0);
                        }
                        break;
                    }
                    case 48: {
                        returnValue = -1;
                        Animator[] animators = RecordCache.getAnimators();
                        if (!animators[21].running && !animators[22].running) {
                            break;
                        }
                        returnValue = 0;
                        break;
                    }
                    case 49: {
                        MissionScreen r = RecordCache.getLayout();
                        Animator[] animators = RecordCache.getAnimators();
                        if (animators[21].running) {
                            RecordCache.getStageView().handleCommand((byte)5, 2);
                            break;
                        }
                        if (animators[22].running) {
                            RecordCache.getStageView().handleCommand((byte)5, 0);
                            break;
                        }
                        RecordCache.getAnimators()[23].stop();
                        if (((GameScreen2)Compression.app.canvasState).camera.findActive(36) != null) {
                            ((PuzzleStage)r.mission).levels = r.slots;
                        } else if (((GameScreen2)Compression.app.canvasState).camera.findActive(37) != null) {
                            ((MatchGame)r.mission).levels = r.items;
                        }
                        r.loaded = true;
                        Task dtask;
                        if ((dtask = RecordCache.getStageView().renderer.activeView) != null) {
                            ViewBuilder panelState = RecordCache.getStageView().battle.panel;
                            panelState.activeView = null;
                            panelState.pendingView = null;
                            panelState.savedKey = -1;
                            panelState.busy = false;
                            int t_priority;
                            if ((t_priority = dtask.getTypeId()) >= 11 && t_priority < 31 || t_priority >= 0 && t_priority < 11) {
                                BattleScreen2 battleScreen2 = (BattleScreen2)dtask;
                                battleScreen2.layoutBoxes();
                                battleScreen2.phase = 3;
                            }
                        }
                        r.mission.start();
                        r.state = 2;
                        Compression.app.canvasState.queue.add(r);
                        break;
                    }
                    case 50: {
                        BattleScreen battleScreen = RecordCache.getStageView().battle;
                        if (((ScriptExecutor)screen).peekArg(1) == 0) {
                            short cursor_pos = ((ScriptExecutor)screen).peekArg(2);
                            short posX = ((ScriptExecutor)screen).peekArg(3);
                            short posY = ((ScriptExecutor)screen).peekArg(4);
                            ViewBuilder panelState = battleScreen.panel;
                            panelState.mode = 36;
                            panelState.cursor = cursor_pos;
                            panelState.posX = posX;
                            panelState.posY = posY;
                            panelState.cancel();
                            break;
                        }
                        short cursor_pos = ((ScriptExecutor)screen).peekArg(2);
                        short posX = ((ScriptExecutor)screen).peekArg(3);
                        short posY = ((ScriptExecutor)screen).peekArg(4);
                        ViewBuilder panelState = battleScreen.panel;
                        panelState.mode = 37;
                        panelState.cursor = cursor_pos;
                        panelState.posX = posX;
                        panelState.posY = posY;
                        panelState.cancel();
                        break;
                    }
                    case 51: {
                        MissionScreen layout = RecordCache.getLayout();
                        Label label = new Label(screen.readStringArg(1), screen.readStringArg(2), ((ScriptExecutor)screen).peekArg(3), ((ScriptExecutor)screen).peekArg(4), ((ScriptExecutor)screen).peekArg(5), ((ScriptExecutor)screen).peekArg(6));
                        layout.slots[layout.index] = label;
                        layout.index++;
                        break;
                    }
                    case 52: {
                        MissionScreen layout = RecordCache.getLayout();
                        Animation animation = new Animation(((ScriptExecutor)screen).peekArg(1), ((ScriptExecutor)screen).peekArg(2), ((ScriptExecutor)screen).peekArg(3), ((ScriptExecutor)screen).peekArg(4), ((ScriptExecutor)screen).peekArg(5), ((ScriptExecutor)screen).peekArg(6), ((ScriptExecutor)screen).peekArg(7), ((ScriptExecutor)screen).peekArg(8), ((ScriptExecutor)screen).peekArg(9), ((ScriptExecutor)screen).peekArg(10), ((ScriptExecutor)screen).peekArg(11), ((ScriptExecutor)screen).peekArg(12), ((ScriptExecutor)screen).peekArg(13));
                        layout.items[layout.index] = animation;
                        layout.index++;
                        break;
                    }
                    case 53: {
                        CString p1src = screen.getStringArg(1);
                        p1src.appendBytes(screen.getStringArg(2).data);
                        ((ScriptExecutor)screen).writeString(p1src, ((ScriptExecutor)screen).peekArg(1));
                        break;
                    }
                    case 54: {
                        short max_number;
                        short magnitude = max_number = Compression.randomShort((short)(((ScriptExecutor)screen).peekArg(1) - 1));
                        if (max_number < 0) {
                            magnitude = (short)(-max_number);
                        }
                        returnValue = magnitude;
                        break;
                    }
                    case 55: {
                        // printf-like formatting into a temporary string slot (%d, %c, %s); a negative first
                        // argument -1 .. -5 picks slot 0 .. 4, else slot 0 is used
                        int idx_0 = 1;
                        int slot_1 = 0;
                        short slotIndex__;
                        if ((slotIndex__ = ((ScriptExecutor)screen).peekArg(1)) < 0) {
                            slot_1 = -(slotIndex__ + 1);
                            idx_0 = 2;
                        }
                        short fmt_id;
                        if (RecordCache.getAnimators()[24].running) {
                            fmt_id = ((ScriptExecutor)screen).peekArg(idx_0);
                        } else {
                            CString fmt_template = screen.getStringArg(idx_0);
                            CString dst_ret__ = new CString('\u0000');
                            if (RecordCache.stringLength(fmt_template.data) != 0) {
                                boolean appendLast = true;
                                int length_template_minus1 = RecordCache.stringLength(fmt_template.data) - 1;
                                for (int idx___ = 0; idx___ < length_template_minus1; idx___++) {
                                    byte byte_0 = fmt_template.data[idx___];
                                    byte byte_1 = fmt_template.data[idx___ + 1];
                                    boolean flag_cont__ = true;
                                    if (byte_0 == 37) {
                                        appendLast = idx___ != length_template_minus1 - 1;
                                        if (byte_1 != 100 && byte_1 != 99) {
                                            if (byte_1 == 115) {
                                                // string
                                                idx___++;
                                                idx_0++;
                                                flag_cont__ = false;
                                                dst_ret__.appendBytes(screen.getStringArg(idx_0).data);
                                            }
                                        } else {
                                            idx___++;
                                            idx_0++;
                                            flag_cont__ = false;
                                            if (byte_1 == 99) {
                                                // char
                                                dst_ret__.appendBytes(RecordCache.fromChar((byte)((ScriptExecutor)screen).peekArg(idx_0)).data);
                                            } else {
                                                // int
                                                dst_ret__.appendBytes(new CString(((ScriptExecutor)screen).peekArg(idx_0)).data);
                                            }
                                        }
                                    }
                                    if (flag_cont__) {
                                        appendLast = true;
                                        dst_ret__.appendBytes(RecordCache.fromChar(byte_0).data);
                                    }
                                }
                                if (appendLast) {
                                    dst_ret__.appendBytes(RecordCache.fromChar(fmt_template.data[length_template_minus1]).data);
                                }
                            }
                            ((ScriptExecutor)screen).stringSlots[slot_1] = dst_ret__;
                            // addresses from 32762 refer to the temporary string slots
                            fmt_id = (short)(slot_1 + 32762);
                        }
                        returnValue = fmt_id;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                adjustFrame(returnValue);
                ScriptExecutor p5 = (ShopScreen)this;
                switch (p5.command) {
                    case 22:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 31:
                    case 32:
                    case 34: {
                        p5.status = 5;
                        break outer;
                    }
                    case 23:
                    case 24:
                    case 33:
                    case 35:
                    case 47: {
                        if (!RecordCache.getAnimators()[24].running) {
                            p5.status = 5;
                            break outer;
                        }
                        break;
                    }
                    case 29:
                    case 36:
                    case 50: {
                        p5.status = 6;
                        break outer;
                    }
                    case 38: {
                        Animator[] arrs = RecordCache.getAnimators();
                        if (arrs[23].running) {
                            arrs[23].stop();
                        }
                        p5.status = 4;
                        break outer;
                    }
                    case 46: {
                        p5.status = 9;
                        break outer;
                    }
                    case 49: {
                        Animator[] arrs = RecordCache.getAnimators();
                        if (!arrs[21].running && !arrs[22].running) {
                            p5.status = 3;
                            break outer;
                        }
                        p5.status = 1;
                        break outer;
                    }
                    default: {
                        break;
                    }
                }
                p5.status = 1;
                break;
            }
            case 7: {
                break;
            }
            default:
                return done;
        }
        done = true;
        return done;
    }

    public final byte getCode() {
        byte code = -1;
        switch (this.mode) {
            case 0: 
            case 1: 
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 9: {
                code = this.status;
                break;
            }
            case 7: {
                code = 8;
            }
        }
        this.status = -1;
        return code;
    }

    public final void complete(short value) {
        this.adjustFrame(value);
        this.status = 1;
        this.mode = this.getCode();
    }

    private short peekArg(int idx) {
        return this.stack[this.sp - this.pendingFrameDelta + idx - 1];
    }

    public final CString readStringArg(int idx) {
        CString str;
        short address = this.peekArg(idx);
        // addresses from 32762 refer to the temporary string slots, which are released on read
        if (address >= 32762) {
            str = this.stringSlots[address - 32762];
            this.stringSlots[address - 32762] = null;
        } else {
            str = this.readString(address);
        }
        return str;
    }

    private short readVar(short addr) {
        if (addr >= this.localVarOffset) {
            return this.stack[addr - this.localVarOffset];
        }
        return this.globals[addr];
    }

    // packs the string two bytes per word, zero-terminated
    private void writeString(CString str, int startIdx) {
        int len = RecordCache.stringLength(str.data);
        boolean highByte = true;
        short packed = 0;
        for (int i = 0; i <= len; i++) {
            byte value = 0;
            if (i < len) {
                value = str.data[i];
            }
            if (highByte) {
                packed |= (value & 0xff) << 8;
                highByte = false;
            } else {
                highByte = true;
                this.writeVar((short)startIdx, (short)(packed | value & 0xff));
                packed = 0;
                startIdx++;
            }
        }
        if (!highByte) {
            this.writeVar((short)startIdx, (short)0);
        }
    }

    private void adjustFrame(short value) {
        if (value != -1) {
            this.sp = (short)(this.sp - this.pendingFrameDelta);
            this.register = value;
        }
    }

    private void push(short value) {
        this.stack[this.sp] = value;
        this.sp = (short)(this.sp + 1);
    }

    private void pushBool(boolean predicate) {
        int i;
        if (predicate) {
            i = 1;
        } else {
            i = 0;
        }
        this.push((short) i);
    }

    private short pop() {
        short value = this.stack[this.sp - 1];
        this.sp = (short)(this.sp + -1);
        return value;
    }

    private void writeVar(short addr, short value) {
        if (addr >= this.localVarOffset) {
            this.stack[addr - this.localVarOffset] = value;
        } else {
            this.globals[addr] = value;
        }
    }

    private CString readString(int startAddr) {
        CString result = null;
        if (startAddr != -1) {
            int addr = startAddr;
            int len = 0;
            short word;
            while (((word = this.readVar((short)addr++)) >> 8 & 255) != 0) {
                ++len;
                if ((byte) word == 0) break;
                ++len;
            }
            byte[] buf = new byte[len + 1];
            int i = 0;
            while (true) {
                short value = this.readVar((short)startAddr++);
                byte high = (byte) (value >> 8);
                byte low = (byte) value;
                if (high == 0) break;
                buf[i++] = high;
                if (low == 0) break;
                buf[i++] = low;
            }
            buf[i] = 0;
            result = new CString(buf);
        }
        return result;
    }
}
