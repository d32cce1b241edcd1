/**
 * Holds one script session's state. init builds an ItemModel with two command modes, a RecordCache
 * map and a ViewBuilder, and reset tears all of these down. handleCommand routes input codes to
 * the active mode, and code 2 can switch between the two modes. executeOp drives scenes through a
 * five-slot short stack. Ops 0 and 1 push values, op 2 pops a scene id and creates and begins that
 * scene, and op 3 parses the scene's byte stream into the interpreter held in scriptMode and then
 * recycles the scene. Op 3 therefore depends on an earlier op 2.
 */
public final class GameSession {

	public BattleScreen battle;
	public ScriptRunner runner;
	public ViewBuilder renderer;
	public boolean dirty;
	private ShopScreen scriptMode;
	public AbstractScene currentScript;
	public short[] stack = null;
	public short stackTop;
	public RecordCache map;
	public ItemModel scriptSet;
	public short startSceneId = -1;
	public short sceneId = -1;
	public short episodeId = -1;

	public final void init() {
		// reset runs first, so calling init again releases the previous map, modes, runner and
		// renderer before replacements are built.
		reset();

		runner = new ScriptRunner();
		stack = new short[5];
		stackTop = 0;
		scriptSet = new ItemModel();
		ItemModel cmdSet = scriptSet;

		cmdSet.modes = new Codec[2];
		ActionStep mainCmd = new ActionStep();
		cmdSet.modes[0] = mainCmd;
		ShopScreen setCmd = new ShopScreen();
		// The set-command mode is also kept in scriptMode, which op 3 fills with the loaded
		// script.
		RecordCache.getStageView().scriptMode = setCmd;
		cmdSet.modes[1] = setCmd;

		for (int i = 0; i < 2; i++) {
			// Both modes get onEnter before mode 0 is made the active one.
			cmdSet.modes[i].onEnter();
		}

		cmdSet.active = cmdSet.modes[0];
		map = new RecordCache(2500, 75);
		map.open();
		renderer = new ViewBuilder();
	}

	public final boolean isCurrentCommand(int commandData) {
		// Both conditions must hold: the value must equal episodeId, and bit or flag 3 must be set
		// in the party's first record set.
		return commandData == episodeId
				&& ((GameScreen2) Compression.app.canvasState).party.recordSets[0].isSet(3);
	}

	public final void reset() {
		scriptMode = null;

		if (map != null) {
			map.close();
			map = null;
		}

		if (scriptSet != null) {
			ItemModel cmdSet = scriptSet;

			// Each mode that is still present gets onExit before its slot is cleared.
			for (int i = 0; i < 2; i++) {
				if (cmdSet.modes[i] != null) {
					cmdSet.modes[i].onExit();
					cmdSet.modes[i] = null;
				}
			}

			cmdSet.modes = null;
			scriptSet = null;
		}

		stack = null;
		map = null;

		AssetHandle handle = null;

		if (runner != null) {
			// When the runner still has queued entries, a panel asset is loaded before the runner
			// is stopped. It is released only at the end, after the renderer has been cleared.
			if (runner.queue.size() != 0) {
				handle = Compression.getPanel().load(524304, (short) 11, 0);
			}

			runner.stop();
			runner = null;
		}

		if (renderer != null) {
			ViewBuilder builder = renderer;
			builder.target = null;
			builder.frame = null;
			builder.activeView = null;
			builder.pendingView = null;
			builder.savedKey = -1;
			builder.busy = false;
			builder.reset();
			builder.cache = null;
		}

		renderer = null;

		if (handle != null) {
			RecordCache.releaseHolder(handle);
		}

		battle = null;
	}

	public final boolean handleCommand(byte cmdCode, int notifyCode) {
		ItemModel cmdSet = scriptSet;
		boolean result = false;

		switch (cmdCode) {
		case 3:
			// The mode's own answer stands; it is not asked a second time below.
			return cmdSet.active.handleInput(cmdCode, notifyCode);
		case 4:
			result = cmdSet.active.handleByte(cmdCode);
			break;
		case 2:
			// A done or visible command set consumes code 2 without touching the modes.
			if (cmdSet.active.isDone() || cmdSet.visible) {
				result = true;
				break;
			}

			Codec cmd = cmdSet.active;
			boolean reset = false;

			// A finished mode first takes its own code as its mode. A mode that is active is then
			// zeroed, and that triggers a switch to the other mode.
			if (cmd.isFinished()) {
				cmd.mode = cmd.getCode();
			}

			if (cmd.isActive()) {
				cmd.mode = 0;
				reset = true;
			}

			if (reset) {
				int next = -1;

				// switch between the two command modes
				switch (cmdSet.active.getMode()) {
				// Only modes 0 and 1 are mapped here; each swaps to the other.
				case 0:
					next = 1;
					break;
				case 1:
					next = 0;
					break;
				}

				cmdSet.active = cmdSet.modes[next];
			}

			result = true;

			break;
		}

		// Code 2 always ends with true. Code 4 reaches handleInput only when handleByte returns
		// false, and every other code goes straight to handleInput.
		return result || cmdSet.active.handleInput(cmdCode, notifyCode);
	}

	public final boolean executeOp(byte op, int value) {
		boolean result = false;

		switch (op) {
		case 0:
			// Each push takes the next of the five slots allocated in init; op 2 pops the value
			// back off.
			pushValue(startSceneId);
			result = true;
			break;
		case 1:
			pushValue((short) value);
			result = true;
			break;
		case 2:
			// Pops the value pushed by op 0 or op 1, so a push must come before this op.
			stackTop--;
			sceneId = stack[stackTop];
			currentScript = ((GameScreen2) Compression.app.canvasState).quests.createResource(2, sceneId);
			currentScript.begin();
			RecordCache.refresh();
			result = true;
			break;
		case 3:
			// load the compiled script of the current scene into the interpreter
			AbstractScene script = currentScript;
			IntHolder reader = script.childList;
			reader.position = 0;

			ScriptExecutor interpreter = scriptMode;
			// Reading starts 4 bytes into the scene data, at a single version byte; versions 2 and
			// up carry one extra skipped block.
			reader.position = 4;

			byte[] version = new byte[1];
			reader.read(version, 1);

			if (version[0] >= 2) {
				RecordCache.skip(reader);
			}

			RecordCache.skip(reader);

			interpreter.argCount = Compression.readShort(reader);
			interpreter.localCount = Compression.readShort(reader);
			interpreter.globalCount = Compression.readShort(reader);
			interpreter.codeLength = Compression.readShort(reader);

			// Slots are laid out as arguments, then locals, then globals. Only arguments and
			// globals are read from the stream; locals stay 0. For example, with 2 arguments, 3
			// locals and 1 global, slotCount is 6, and indices 0–1 and 5 are filled.
			interpreter.slotCount = (short) (interpreter.argCount + interpreter.localCount + interpreter.globalCount);
			interpreter.opcodes = null;
			interpreter.operands = null;
			interpreter.globals = null;
			interpreter.opcodes = new byte[interpreter.codeLength];
			interpreter.operands = new short[interpreter.codeLength];

			// With no slots at all, globals stays null.
			if (interpreter.slotCount > 0) {
				interpreter.globals = new short[interpreter.slotCount];
			}

			for (int i = 0; i < interpreter.argCount; i++) {
				interpreter.globals[i] = Compression.readShort(reader);
			}

			int globalEnd = interpreter.argCount + interpreter.localCount + interpreter.globalCount;

			for (int i = interpreter.argCount + interpreter.localCount; i < globalEnd; i++) {
				interpreter.globals[i] = Compression.readShort(reader);
			}

			for (int i = 0; i < interpreter.codeLength; i++) {
				byte[] opcode = new byte[1];
				reader.read(opcode, 1);

				byte code = opcode[0];
				int operandCount;

				// opcodes followed by a 16-bit operand
				switch (code) {
				case 0:
				case 3:
				case 4:
				case 5:
				case 7:
				case 8:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 17:
				case 18:
				case 19:
				case 21:
				case 22:
				case 23:
				case 24:
				case 28:
				case 33:
				case 34:
				case 36:
				case 37:
				case 38:
				case 50:
				case 51:
				case 62:
				case 63:
				case 66:
				case 67:
				case 70:
				case 72:
				case 74:
				case 80:
				case 81:
				case 82:
				case 83:
				case 84:
				case 90:
				case 91:
				case 95:
				case 96:
				case 97:
				case 98:
					// The opcodes in this group are stored without reading an operand; their
					// operands entry stays 0.
					operandCount = 0;
					break;
				case 1:
				case 25:
				case 26:
				case 27:
				case 30:
				case 31:
				case 32:
				case 35:
				case 40:
				case 41:
				case 42:
				case 43:
				case 44:
				case 45:
				case 46:
				case 64:
				case 65:
				case 92:
					// Only this group reads a 16-bit operand right after the opcode byte.
					operandCount = 1;
					break;
				default:
					// Unlisted opcodes are stored as well and, like the first group, read no
					// operand.
					operandCount = -1;
					break;
				}

				interpreter.opcodes[i] = code;

				if (operandCount == 1) {
					interpreter.operands[i] = Compression.readShort(reader);
				}
			}

			// The execution registers are reset so the interpreter starts at the first opcode with
			// an empty stack.
			interpreter.pc = 0;
			interpreter.sp = 0;
			interpreter.frameBase = 0;
			interpreter.pendingFrameDelta = -1;

			AbstractScene finished = currentScript;

			if (finished != null) {
				// Once parsed, the scene goes back to its owner and currentScript is cleared, so
				// another op 3 needs a fresh op 2.
				finished.owner.recycle(finished);
			}

			currentScript = null;

			result = true;

			break;
		}

		return result;
	}

	public final short getValueAt(short index) {
		return map.getShort(index, (short) 4003);
	}

	public final CString getFrameAt(short index) {
		return map.getObject(index, (short) 4004);
	}

	private void pushValue(short value) {
		stack[stackTop] = value;
		stackTop++;
	}

}
