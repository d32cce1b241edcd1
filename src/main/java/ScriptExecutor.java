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
        boolean active = false;
        if (this.mode == 8) {
            active = true;
        }
        return active;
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
                                    short right = this.pop();
                                    this.push((short)(this.pop() - right));
                                    break;
                                }
                                case 82: {
                                    this.push((short)(this.pop() * this.pop()));
                                    break;
                                }
                                case 83: {
                                    short right = this.pop();
                                    this.push((short)(this.pop() / right));
                                    break;
                                }
                                case 84: {
                                    short right = this.pop();
                                    this.push((short)(this.pop() % right));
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
                        GameSession session = RecordCache.getStageView();
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        short data = ((ScriptExecutor)screen).peekArg(2);
                        short value = ((ScriptExecutor)screen).peekArg(3);
                        session.map.setShort(key, data, value);
                        break;
                    }
                    case 1: {
                        GameSession session = RecordCache.getStageView();
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        short data = ((ScriptExecutor)screen).peekArg(2);
                        returnValue = session.map.getShort(key, data);
                        break;
                    }
                    case 2: {
                        GameSession session = RecordCache.getStageView();
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        short dataIndex = ((ScriptExecutor)screen).peekArg(2);
                        short bitIndex = ((ScriptExecutor)screen).peekArg(3);
                        short value = ((ScriptExecutor)screen).peekArg(4);
                        RecordCache map = session.map;
                        short bits = map.getShort(key, dataIndex);
                        short updated;
                        if (value == 1) {
                            updated = (short)(bits | 1 << bitIndex);
                        } else {
                            updated = (short)(bits & ~(1 << bitIndex));
                        }
                        map.setShort(key, dataIndex, updated);
                        break;
                    }
                    case 3: {
                        GameSession session = RecordCache.getStageView();
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        short dataIndex = ((ScriptExecutor)screen).peekArg(2);
                        short bitIndex = ((ScriptExecutor)screen).peekArg(3);
                        RecordCache map = session.map;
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
                        short base = ((ScriptExecutor)screen).peekArg(1);
                        short next = (short)(base + 1);
                        short recordKey = ((ScriptExecutor)screen).readVar(base);
                        short nameAddr = (short)(next + 1);
                        short posX = ((ScriptExecutor)screen).readVar(next);
                        short valueAddr = (short)(nameAddr + 1);
                        CString name = ((ScriptExecutor)screen).readString(((ScriptExecutor)screen).readVar(nameAddr));
                        short[] values = new short[42];
                        for (int i = 0; i < 42; i++) {
                            short addr = valueAddr;
                            valueAddr++;
                            values[i] = ((ScriptExecutor)screen).readVar(addr);
                        }
                        RecordCache map = RecordCache.getStageView().map;
                        map.setShort(recordKey, (short)4003, posX);
                        map.setObject(recordKey, (short)4004, name);
                        for (short i = 4005; i < 4047; i++) {
                            map.setShort(recordKey, i, values[i - 4005]);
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
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        short slot = ((ScriptExecutor)screen).peekArg(2);
                        ((ScriptExecutor)screen).writeString(RecordCache.getStageView().map.getObject(key, slot), ((ScriptExecutor)screen).peekArg(3));
                        break;
                    }
                    case 9: {
                        short targetKey = ((ScriptExecutor)screen).peekArg(1);
                        short sourceKey = ((ScriptExecutor)screen).peekArg(2);
                        RecordCache map = RecordCache.getStageView().map;
                        for (short i = 4005; i < 4047; i++) {
                            map.setShort(targetKey, i, map.getShort(sourceKey, i));
                        }
                        ObjectManager camera = ((GameScreen2)Compression.app.canvasState).viewPool;
                        if (camera.entries != null) {
                            for (int i = 0; i < camera.capacity; i++) {
                                if (camera.entries[i] != null && camera.entries[i].getTypeId() == 32 && camera.entries[i].isFinished()) {
                                    camera.entries[i].setParent((Container)null);
                                    camera.entries[i].dispose();
                                    camera.entries[i] = null;
                                }
                            }
                            camera.compact();
                        }
                        break;
                    }
                    case 10: {
                        short count;
                        if ((count = ((ScriptExecutor)screen).peekArg(1)) > 0) {
                            short index = ((ScriptExecutor)screen).peekArg(2);
                            for (int i = 0; i < count; i += 2) {
                                short next = (short)(index + 1);
                                short recordKey = ((ScriptExecutor)screen).readVar(index);
                                index = (short)(next + 1);
                                short value = ((ScriptExecutor)screen).readVar(next);
                                RecordCache.getStageView().map.setShort(recordKey, (short)4000, value);
                            }
                        }
                        break;
                    }
                    case 11: {
                        short count;
                        if ((count = ((ScriptExecutor)screen).peekArg(1)) > 0) {
                            short index = ((ScriptExecutor)screen).peekArg(2);
                            for (int i = 0; i < count; i++) {
                                short recordKey = ((ScriptExecutor)screen).readVar((short)(index + i));
                                RecordCache.getStageView().map.setShort((short)0, recordKey, (short)0);
                            }
                        }
                        break;
                    }
                    case 12: {
                        GameSession session = RecordCache.getStageView();
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        CString name = screen.readStringArg(2);
                        CString fallback = screen.readStringArg(3);
                        CString pair;
                        if ((pair = ((GameScreen2)Compression.app.canvasState).variables.getObject(key, (short)4004)) != null) {
                            session.map.storePair(name, pair);
                        } else {
                            session.map.storePair(name, fallback);
                        }
                        session.map.copyRecord(((GameScreen2)Compression.app.canvasState).variables, key);
                        break;
                    }
                    case 13: {
                        GameSession session = RecordCache.getStageView();
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        short data = ((ScriptExecutor)screen).peekArg(2);
                        RecordCache map = session.map;
                        short value;
                        if ((value = ((GameScreen2)Compression.app.canvasState).variables.getShort(key, data)) != -1) {
                            map.setShort(key, key, value);
                        }
                        break;
                    }
                    case 14: {
                        GameSession session = RecordCache.getStageView();
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        short data = ((ScriptExecutor)screen).peekArg(2);
                        RecordCache map = session.map;
                        CString text;
                        if ((text = ((GameScreen2)Compression.app.canvasState).variables.getObject(key, data)) != null) {
                            map.setObject(key, key, text);
                        }
                        break;
                    }
                    case 15: {
                        GameSession session = RecordCache.getStageView();
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        CString name = screen.readStringArg(2);
                        CString value;
                        if ((value = session.getFrameAt(key)) != null) {
                            ((GameScreen2)Compression.app.canvasState).variables.storePair(name, value);
                        }
                        ((GameScreen2)Compression.app.canvasState).variables.copyRecord(session.map, key);
                        break;
                    }
                    case 16: {
                        GameSession session = RecordCache.getStageView();
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        short data = ((ScriptExecutor)screen).peekArg(2);
                        RecordCache battle = ((GameScreen2)Compression.app.canvasState).variables;
                        short value;
                        if ((value = session.map.getShort(key, data)) != -1) {
                            battle.setShort(key, key, value);
                        }
                        break;
                    }
                    case 17: {
                        GameSession session = RecordCache.getStageView();
                        short key = ((ScriptExecutor)screen).peekArg(1);
                        short data = ((ScriptExecutor)screen).peekArg(2);
                        RecordCache battle = ((GameScreen2)Compression.app.canvasState).variables;
                        CString text;
                        if ((text = session.map.getObject(key, data)) != null) {
                            battle.setObject(key, key, text);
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
                        SoundPlayer3 player = ((GameScreen2)Compression.app.canvasState).sound;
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
                        player.playSound(sound);
                        break;
                    }
                    case 22: {
                        short count = ((ScriptExecutor)screen).peekArg(1);
                        short index = ((ScriptExecutor)screen).peekArg(2);
                        short[] keyCodes = new short[count];
                        for (short i = 0; i < count; i++) {
                            keyCodes[i] = ((ScriptExecutor)screen).readVar((short)(index + i));
                        }
                        ViewBuilder panelState = RecordCache.getStageView().battle.panel;
                        panelState.mode = 8;
                        panelState.count = count;
                        for (int i = 0; i < count; i++) {
                            panelState.keyCodes[i] = keyCodes[i];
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
                            CString text = screen.getStringArg(argIndex);
                            if (cmd == 23 && style == -2) {
                                text.insert(0, (byte)40);
                                text.appendBytes(new CString(")").data);
                            }
                            short num = ((ScriptExecutor)screen).peekArg(nextArg);
                            short index = ((ScriptExecutor)screen).peekArg(nextArg + 1);
                            ViewBuilder panelState = RecordCache.getStageView().battle.panel;
                            panelState.mode = 0;
                            panelState.currentId = num;
                            panelState.titleText.assign(text);
                            panelState.startIndex = index;
                            if (panelState.activeView != null && num == panelState.savedKey && panelState.activeView.getTypeId() == 0) {
                                // the dialog is already open: refresh its text in place
                                DialogBox dialogBox = (DialogBox)panelState.activeView;
                                int selection = panelState.startIndex;
                                CString title = panelState.titleText;
                                dialogBox.setVisible(true);
                                dialogBox.menu.setSelection(selection);
                                TextArea textArea = dialogBox.textArea;
                                dialogBox.textArea.setContent(title, dialogBox.getPanelWidth(), 1);
                                short height = textArea.layoutText(dialogBox.isEnabled(), dialogBox.getIndent(), 1);
                                textArea.setPosition((short)0, dialogBox.getTopMargin());
                                dialogBox.resize(height);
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
                        CString message = screen.getStringArg(1);
                        CString option = screen.getStringArg(2);
                        CString cancel = screen.getStringArg(3);
                        short flags = ((ScriptExecutor)screen).peekArg(4);
                        ViewBuilder panelState = RecordCache.getStageView().battle.panel;
                        panelState.mode = 1;
                        panelState.messageText.assign(message);
                        panelState.optionText.assign(option);
                        panelState.cancelText.assign(cancel);
                        panelState.flags = flags;
                        panelState.cancel();
                        break;
                    }
                    case 26: {
                        CString message = screen.getStringArg(1);
                        CString detail = screen.getStringArg(2);
                        ViewBuilder panelState = RecordCache.getStageView().battle.panel;
                        panelState.mode = 3;
                        panelState.messageText.assign(message);
                        panelState.detailText.assign(detail);
                        panelState.cancel();
                        break;
                    }
                    case 27: {
                        AssetHandle buffer = Compression.getPanel().load(1179684, (short)11, 0);
                        ObjectReader reader = buffer.asset;
                        CString first = (CString)reader.nextValue(19);
                        CString second = (CString)reader.nextValue(20);
                        RecordCache.getStageView().battle.showPair(first, second);
                        RecordCache.releaseHolder(buffer);
                        break;
                    }
                    case 28: {
                        CString first = screen.getStringArg(1);
                        CString second = screen.getStringArg(2);
                        RecordCache.getStageView().battle.showPair(first, second);
                        break;
                    }
                    case 29: {
                        CString str = screen.getStringArg(1);
                        short flags = ((ScriptExecutor)screen).peekArg(2);
                        short extra = ((ScriptExecutor)screen).peekArg(3);
                        ViewBuilder panelState = RecordCache.getStageView().battle.panel;
                        panelState.mode = 10;
                        panelState.messageText.assign(str);
                        panelState.flags = flags;
                        panelState.extra = extra;
                        panelState.cancel();
                        break;
                    }
                    case 30: {
                        CString text = screen.getStringArg(1);
                        short style = ((ScriptExecutor)screen).peekArg(2);
                        ((BattleScreen2)RecordCache.getStageView().battle.panel.pendingView).showText(text, style);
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
                        GameSession session = RecordCache.getStageView();
                        CString str = screen.getStringArg(1);
                        CString first = screen.readStringArg(2);
                        CString second = screen.readStringArg(3);
                        short choice = ((ScriptExecutor)screen).peekArg(4);
                        ViewBuilder panelState = session.battle.panel;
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
                            CString message = screen.getStringArg(1);
                            CString title = screen.getStringArg(2);
                            short primary = ((ScriptExecutor)screen).peekArg(3);
                            short secondary = ((ScriptExecutor)screen).peekArg(4);
                            ViewBuilder panelState = RecordCache.getStageView().battle.panel;
                            panelState.mode = 2;
                            panelState.messageText.assign(message);
                            panelState.titleText.assign(title);
                            panelState.primaryValue = primary;
                            panelState.secondaryValue = secondary;
                            panelState.cancel();
                        }
                        break;
                    }
                    case 36: {
                        short secondary = ((ScriptExecutor)screen).peekArg(1);
                        short primary = ((ScriptExecutor)screen).peekArg(2);
                        ViewBuilder panelState = RecordCache.getStageView().battle.panel;
                        panelState.mode = 33;
                        panelState.primaryValue = primary;
                        panelState.secondaryValue = secondary;
                        panelState.cancel();
                        break;
                    }
                    case 37: {
                        short value = ((ScriptExecutor)screen).peekArg(1);
                        ShortMap table = RecordCache.getShortTableHolder();
                        short currentPc = RecordCache.getStageView().episodeId;
                        boolean update = false;
                        short best;
                        if ((best = table.getValue(currentPc)) == -1 || value > best) {
                            update = true;
                        }
                        if (update) {
                            table.setValue(currentPc, value);
                        }
                        break;
                    }
                    case 38: {
                        RecordCache.getController().setHighlighted(true);
                        break;
                    }
                    case 39: {
                        ((GameScreen2)Compression.app.canvasState).party.recordSets[0].getSlot(3).hasData = false;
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
                        short value = ((ScriptExecutor)screen).peekArg(1);
                        short id = ((ScriptExecutor)screen).peekArg(2);
                        LineCache hud = ((GameScreen2)Compression.app.canvasState).eventLog;
                        int code = id + RecordCache.getStageView().episodeId * 1000;
                        hud.rows[hud.writeIndex] = new int[3];
                        int[] row = hud.rows[hud.writeIndex];
                        row[0] = 101;
                        row[1] = code;
                        row[2] = value;
                        hud.writeIndex = (hud.writeIndex + 1) % 30;
                        if (hud.count < 30) {
                            hud.count++;
                        }
                        break;
                    }
                    case 46: {
                        CString message = screen.getStringArg(1);
                        short y = ((ScriptExecutor)screen).peekArg(2);
                        CString formula = screen.getStringArg(3);
                        BattleScreen battleScreen = RecordCache.getStageView().battle;
                        ViewBuilder panelState = battleScreen.panel;
                        panelState.mode = 29;
                        panelState.messageText.assign(message);
                        panelState.cancel();
                        battleScreen.leftSlider.setState(-1, 0);
                        battleScreen.rightSlider.setState(0, 59);
                        // count the '|'-separated segments of the formula
                        int bar = 0;
                        int from = 0;
                        int segments = 0;
                        while (bar != -1) {
                            from = (bar = formula.indexOfFrom(new CString("|"), from)) + 1;
                            segments++;
                        }
                        TimeoutHandler trigger = ((GameScreen2)Compression.app.canvasState).trigger;
                        GameSession session = RecordCache.getStageView();
                        int segmentCount = segments;
                        short sessionPc = session.episodeId;
                        trigger.target = new StateMachine();
                        if (trigger.results == null) {
                            trigger.results = new IntList();
                        } else {
                            IntList list = trigger.results;
                            list.values = null;
                            list.count = 0;
                        }
                        IntList list = trigger.results;
                        StateMachine machine = trigger.target;
                        if (!machine.isFinished()) {
                            machine.state = 2;
                            machine.cancel();
                        }
                        machine.mode = 2;
                        machine.results = list;
                        machine.x = sessionPc;
                        machine.y = y;
                        machine.z = segmentCount;
                        trigger.target.start();
                        trigger.elapsedTicks = 0;
                        Compression.app.canvasState.queue.add(trigger);
                        break;
                    }
                    case 47: {
                        if (!RecordCache.getAnimators()[24].running) {
                            CString str = screen.getStringArg(1);
                            CString detail = screen.getStringArg(2);
                            BattleScreen battleScreen = RecordCache.getStageView().battle;
                            ViewBuilder panelState = battleScreen.panel;
                            panelState.mode = 27;
                            panelState.titleText.assign(str);
                            panelState.detailText.assign(detail);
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
                        MissionScreen layout = RecordCache.getLayout();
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
                        if (((GameScreen2)Compression.app.canvasState).viewPool.findActive(36) != null) {
                            ((PuzzleStage)layout.mission).levels = layout.slots;
                        } else if (((GameScreen2)Compression.app.canvasState).viewPool.findActive(37) != null) {
                            ((MatchGame)layout.mission).levels = layout.items;
                        }
                        layout.loaded = true;
                        Task view;
                        if ((view = RecordCache.getStageView().renderer.activeView) != null) {
                            ViewBuilder panelState = RecordCache.getStageView().battle.panel;
                            panelState.activeView = null;
                            panelState.pendingView = null;
                            panelState.savedKey = -1;
                            panelState.busy = false;
                            int typeId;
                            if ((typeId = view.getTypeId()) >= 11 && typeId < 31 || typeId >= 0 && typeId < 11) {
                                BattleScreen2 battleScreen2 = (BattleScreen2)view;
                                battleScreen2.layoutBoxes();
                                battleScreen2.phase = 3;
                            }
                        }
                        layout.mission.start();
                        layout.state = 2;
                        Compression.app.canvasState.queue.add(layout);
                        break;
                    }
                    case 50: {
                        BattleScreen battleScreen = RecordCache.getStageView().battle;
                        if (((ScriptExecutor)screen).peekArg(1) == 0) {
                            short cursor = ((ScriptExecutor)screen).peekArg(2);
                            short posX = ((ScriptExecutor)screen).peekArg(3);
                            short posY = ((ScriptExecutor)screen).peekArg(4);
                            ViewBuilder panelState = battleScreen.panel;
                            panelState.mode = 36;
                            panelState.cursor = cursor;
                            panelState.posX = posX;
                            panelState.posY = posY;
                            panelState.cancel();
                            break;
                        }
                        short cursor = ((ScriptExecutor)screen).peekArg(2);
                        short posX = ((ScriptExecutor)screen).peekArg(3);
                        short posY = ((ScriptExecutor)screen).peekArg(4);
                        ViewBuilder panelState = battleScreen.panel;
                        panelState.mode = 37;
                        panelState.cursor = cursor;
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
                        CString text = screen.getStringArg(1);
                        text.appendBytes(screen.getStringArg(2).data);
                        ((ScriptExecutor)screen).writeString(text, ((ScriptExecutor)screen).peekArg(1));
                        break;
                    }
                    case 54: {
                        short random;
                        short magnitude = random = Compression.randomShort((short)(((ScriptExecutor)screen).peekArg(1) - 1));
                        if (random < 0) {
                            magnitude = (short)(-random);
                        }
                        returnValue = magnitude;
                        break;
                    }
                    case 55: {
                        // printf-like formatting into a temporary string slot (%d, %c, %s); a negative first
                        // argument -1 .. -5 picks slot 0 .. 4, else slot 0 is used
                        int argIndex = 1;
                        int slot = 0;
                        short first;
                        if ((first = ((ScriptExecutor)screen).peekArg(1)) < 0) {
                            slot = -(first + 1);
                            argIndex = 2;
                        }
                        short address;
                        if (RecordCache.getAnimators()[24].running) {
                            address = ((ScriptExecutor)screen).peekArg(argIndex);
                        } else {
                            CString format = screen.getStringArg(argIndex);
                            CString result = new CString('\u0000');
                            if (RecordCache.stringLength(format.data) != 0) {
                                boolean appendLast = true;
                                int last = RecordCache.stringLength(format.data) - 1;
                                for (int i = 0; i < last; i++) {
                                    byte ch = format.data[i];
                                    byte next = format.data[i + 1];
                                    boolean literal = true;
                                    if (ch == 37) {
                                        appendLast = i != last - 1;
                                        if (next != 100 && next != 99) {
                                            if (next == 115) {
                                                // string
                                                i++;
                                                argIndex++;
                                                literal = false;
                                                result.appendBytes(screen.getStringArg(argIndex).data);
                                            }
                                        } else {
                                            i++;
                                            argIndex++;
                                            literal = false;
                                            if (next == 99) {
                                                // char
                                                result.appendBytes(RecordCache.fromChar((byte)((ScriptExecutor)screen).peekArg(argIndex)).data);
                                            } else {
                                                // int
                                                result.appendBytes(new CString(((ScriptExecutor)screen).peekArg(argIndex)).data);
                                            }
                                        }
                                    }
                                    if (literal) {
                                        appendLast = true;
                                        result.appendBytes(RecordCache.fromChar(ch).data);
                                    }
                                }
                                if (appendLast) {
                                    result.appendBytes(RecordCache.fromChar(format.data[last]).data);
                                }
                            }
                            ((ScriptExecutor)screen).stringSlots[slot] = result;
                            // addresses from 32762 refer to the temporary string slots
                            address = (short)(slot + 32762);
                        }
                        returnValue = address;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                adjustFrame(returnValue);
                ScriptExecutor executor = this;
                switch (executor.command) {
                    case 22:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 31:
                    case 32:
                    case 34: {
                        executor.status = 5;
                        break outer;
                    }
                    case 23:
                    case 24:
                    case 33:
                    case 35:
                    case 47: {
                        if (!RecordCache.getAnimators()[24].running) {
                            executor.status = 5;
                            break outer;
                        }
                        break;
                    }
                    case 29:
                    case 36:
                    case 50: {
                        executor.status = 6;
                        break outer;
                    }
                    case 38: {
                        Animator[] animators = RecordCache.getAnimators();
                        if (animators[23].running) {
                            animators[23].stop();
                        }
                        executor.status = 4;
                        break outer;
                    }
                    case 46: {
                        executor.status = 9;
                        break outer;
                    }
                    case 49: {
                        Animator[] animators = RecordCache.getAnimators();
                        if (!animators[21].running && !animators[22].running) {
                            executor.status = 3;
                            break outer;
                        }
                        executor.status = 1;
                        break outer;
                    }
                    default: {
                        break;
                    }
                }
                executor.status = 1;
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
