import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * The two built-in episodes as compiled scripts (pack 0, archive "/0_<page>"; SaveSlotScreen adds them
 * with start scenes 277 and 270). Script entry layout as GameSession.executeOp(3) reads it:
 * 4 bytes (unused), byte version (1), one skipped block ([short len][len bytes]), shorts argCount,
 * localCount, globalCount, codeLength, the globals, then codeLength instructions: an opcode byte,
 * followed by a 2-byte operand for the opcodes GameSession lists. Texts are kept in the globals,
 * two bytes per word, zero-terminated.
 */
public class StoryData {
    public static final int EPISODE_1 = 277;
    public static final int EPISODE_1B = 278;
    public static final int EPISODE_2 = 270;

    /** BattleScreen's layout (Widget kind 59). */
    public static final int STORY_SCREEN = 917532;

    public static void write() {
        storyScreen();
        // GameSession.reset holds 524304 around stopping a runner with queued input; nothing reads it.
        MakeData.record(524304).item().nul();
        MakeData.Archive pack = MakeData.archive("0");
        // Scene 278 is the only one added with false; it is reached from scene 277, not given as a
        // start scene.
        pack.add(EPISODE_1, episodeOne().bytes(), true);
        pack.add(EPISODE_1B, episodeOneEnd().bytes(), false);
        pack.add(EPISODE_2, episodeTwo().bytes(), true);
    }

    /**
     * 917532: value 0 the content (the panel holding the view area unitA, the mini-game area unitB and
     * the pause-menu area panelB, then the soft-key bar as in ScreenData.widget), value 1 the soft-key
     * bar, values 2, 3, 4 = unitA, unitB, panelB.
     */
    static void storyScreen() {
        MakeData.Rec r = MakeData.record(STORY_SCREEN);
        r.item().container(0, 0, 240, 320, false, 2);
        // Four children: the background, then unitA, unitB and panelB.
        r.container(0, 0, 240, 296, true, 4);
        r.background(0, 0, 240, 296, 0x101828);
        r.container(0, 0, 240, 296, false, 0);
        int unitA = r.last;
        r.container(0, 0, 240, 296, false, 0);
        int unitB = r.last;
        r.container(0, 0, 240, 296, false, 0);
        int panelB = r.last;
        r.container(0, 296, 240, 24, false, 5);
        int bar = r.last;
        r.background(0, 0, 240, 24, 0x000000);
        r.container(0, 0, 0, 0, false, 0);
        r.container(0, 0, 0, 0, false, 0);
        ScreenData.softKey(r, 4);
        ScreenData.softKey(r, 196);
        // Values 1..4 go in this order, so the areas are found at 2, 3 and 4.
        r.item().own(bar);
        r.item().own(unitA);
        r.item().own(unitB);
        r.item().own(panelB);
    }

    /** Dialogs, a choice stored in variable 1/1 that picks the next line, a printf line, a message; then scene 278. */
    public static Script episodeOne() {
        Script s = new Script();
        s.dialog("The night train stops at a quiet town.");
        s.dialog("A stranger waits on the platform.");
        s.choice("Talk to the stranger?", "Say hello|Walk past");
        // The choice's row index comes back in the register: 0 for "Say hello", 1 for "Walk past".
        s.storeRegister(1, 1, 1);
        s.load(1);
        // Zero (Say hello) jumps to the smile line; 1 falls through to the walk-past line.
        int jump = s.jumpIfZero();
        s.dialog("You walk past without a word.");
        // Jumps over the smile line once the walk-past branch is done.
        int skip = s.jump();
        s.here(jump);
        s.dialog("The stranger smiles and nods.");
        s.here(skip);
        s.printfVar("Choice %d, mark %c, %s", 1, 'A', s.str("the end of part one"));
        s.dialogRegister();
        s.message("Part one is over.");
        s.call(18, new int[]{EPISODE_1B});
        s.op(51);
        return s;
    }

    /** Scene 278: the autosave, then the end of the episode (back to the main menu). */
    public static Script episodeOneEnd() {
        Script s = new Script();
        s.dialog("Morning comes.");
        // the autosave keeps the scene stack: push the scene continue resumes at (this one) first
        s.call(18, new int[]{EPISODE_1B});
        s.call(38, new int[0]);
        s.call(43, new int[0]);
        return s;
    }

    /**
     * A value set and read back through the session store (2/1 = 7, kept in variable 2 and 2/2), a dialog,
     * a printf line with it, a choice whose row 1 plays the two mini-games (their ranks in variables 4, 5
     * and the store 4/4, 5/5, the match rank kept as the episode's high score; row 0 skips them), a message,
     * the autosave and the end.
     */
    public static Script episodeTwo() {
        Script s = new Script();
        // Command 0 stores 7 under key 2, slot 1; command 1 then reads it back into the register.
        s.call(0, new int[]{2, 1, 7});
        s.dialog("The harbour is busy today.");
        s.call(1, new int[]{2, 1});
        s.storeRegister(2, 2, 2);
        s.printfVar("%d boats, dock %c, %s", 2, 'B', s.str("the red one"));
        s.dialogRegister();
        s.choice("Play a game on the pier?", "Not now|Play");
        s.storeRegister(3, 3, 3);
        s.load(3);
        // Row 0, "Not now", is zero and jumps past both mini-games.
        int skip = s.jumpIfZero();
        MinigamesData.puzzleStep(s);
        s.storeRegister(4, 4, 4);
        s.printfVar("Puzzle rank %d%c%s", 4, ' ', s.str(""));
        s.dialogRegister();
        MinigamesData.matchStep(s);
        s.storeRegister(5, 5, 5);
        // the match rank is the episode's score (command 37 keeps the highest)
        s.op(72);
        s.op(74);
        s.load(5);
        // This works like call, but its one argument is variable 5, pushed by load; 37 << 8 | 1 =
        // 9473.
        s.op(31, 37 << 8 | 1);
        s.op(34);
        s.printfVar("Match rank %d%c%s", 5, ' ', s.str(""));
        s.dialogRegister();
        s.here(skip);
        s.message("The boats leave.");
        s.call(18, new int[]{EPISODE_2});
        s.call(38, new int[0]);
        s.call(43, new int[0]);
        return s;
    }

    /** Opcodes GameSession.executeOp(3) reads with a 2-byte operand. */
    static boolean hasOperand(int op) {
        switch (op) {
        case 1: case 25: case 26: case 27: case 30: case 31: case 32: case 35:
        case 40: case 41: case 42: case 43: case 44: case 45: case 46: case 64: case 65: case 92:
            return true;
        default:
            return false;
        }
    }

    /** A small assembler for the interpreter in ScriptExecutor (instructions, globals, labels). */
    public static class Script {
        public Vector code = new Vector();
        public Vector globals = new Vector();
        /** Script variables are the low globals (0..15); texts follow them. */
        public Script() {
            // Sixteen zero words reserve variables 0..15, so the first text lands at address 16.
            for (int i = 0; i < 16; i++) {
                globals.addElement(new Integer(0));
            }
        }

        public int op(int opcode) {
            code.addElement(new int[]{opcode, 0});
            return code.size() - 1;
        }

        public int op(int opcode, int operand) {
            code.addElement(new int[]{opcode, operand});
            return code.size() - 1;
        }

        /** A text in the globals, two bytes a word, zero-terminated; returns its address. */
        public int str(String text) {
            int at = globals.size();
            // Bytes pair into big-endian words: "Hey" plus the terminator is 4 bytes, two words;
            // "Hi" plus it is 3 bytes, padded to two words with a zero low byte.
            byte[] b = (text + "\0").getBytes();
            for (int i = 0; i < b.length; i += 2) {
                int hi = b[i] & 0xff;
                int lo = i + 1 < b.length ? b[i + 1] & 0xff : 0;
                globals.addElement(new Integer(hi << 8 | lo));
            }
            return at;
        }

        /**
         * Native command cmd with the given argument values: save the frame (72, 74), push the
         * arguments (26), call (31: command in the high byte, argument count in the low byte),
         * restore the frame (34). A returned value is then in the register (33 pushes it).
         */
        public void call(int cmd, int[] args) {
            op(72);
            op(74);
            for (int i = 0; i < args.length; i++) {
                op(26, args[i]);
            }
            // A dialog (24, three arguments) gives 24 << 8 | 3 = 6147; only 16 bits are written,
            // so cmd and the count must each stay below 256.
            op(31, cmd << 8 | args.length);
            op(34);
        }

        /** As call, with the register (the last returned value) as argument regArg (1-based). */
        public void callWithRegister(int cmd, int[] args, int regArg) {
            op(72);
            op(74);
            for (int i = 0; i < args.length; i++) {
                // At position regArg the register is pushed (33), and args[i] there is ignored.
                if (i + 1 == regArg) {
                    op(33);
                } else {
                    op(26, args[i]);
                }
            }
            op(31, cmd << 8 | args.length);
            op(34);
        }

        /** Command 24: a dialog line (speaker 0), waits for a key. */
        public void dialog(String text) {
            // str runs before call emits anything and only adds globals, so the text's address is
            // known when it is pushed.
            call(24, new int[]{str(text), 0, 0});
        }

        /** Command 24 with the text the last call returned (a printf slot). */
        public void dialogRegister() {
            callWithRegister(24, new int[]{0, 0, 0}, 1);
        }

        /** Command 26: a title and '|'-separated rows; hands back the chosen row index. */
        public void choice(String title, String rows) {
            call(26, new int[]{str(title), str(rows)});
        }

        /** Command 33: a message box, waits for a key. */
        public void message(String text) {
            call(33, new int[]{str(text)});
        }

        /**
         * Command 55 (printf %d %c %s) with script variable var for %d; the new text's address is
         * returned in the register.
         */
        public void printfVar(String format, int var, char c, int textAddress) {
            op(72);
            op(74);
            op(26, str(format));
            // The %d value is pushed from variable var; %c is pushed as its character code, so 'A'
            // is 65.
            op(64, var);
            op(26, c);
            op(26, textAddress);
            op(31, 55 << 8 | 4);
            op(34);
        }

        /** Script variable var = register; also written to the session store (key, slot) by command 0. */
        public void storeRegister(int var, int key, int slot) {
            op(26, var);
            op(33);
            op(62);
            op(21);
            op(72);
            op(74);
            op(26, key);
            op(26, slot);
            op(64, var);
            // Command 0 with three arguments: 0 << 8 | 3 = 3.
            op(31, 0 << 8 | 3);
            op(34);
        }

        public void load(int var) {
            op(64, var);
        }

        /** Pops; jumps when zero (target set by here()). */
        public int jumpIfZero() {
            // Operand 0 is a placeholder; here(index) must set it, or the jump keeps offset 0.
            return op(43, 0);
        }

        public int jump() {
            // A jump at index 10, fixed by here when the code holds 14 instructions, gets offset 4
            // and lands on index 14.
            return op(40, 0);
        }

        /** Points the jump at index `from` to the next instruction (relative: target - from). */
        public void here(int from) {
            ((int[]) code.elementAt(from))[1] = code.size() - from;
        }

        public byte[] bytes() {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.write(MakeData.intBytes(0), 0, 4);
            o.write(1);
            // the one skipped block, empty
            o.write(0);
            o.write(0);
            // argCount and localCount, both 0.
            short16(o, 0);
            short16(o, 0);
            // The globals count includes the 16 variable words.
            short16(o, globals.size());
            short16(o, code.size());
            for (int i = 0; i < globals.size(); i++) {
                short16(o, ((Integer) globals.elementAt(i)).intValue());
            }
            for (int i = 0; i < code.size(); i++) {
                int[] ins = (int[]) code.elementAt(i);
                o.write(ins[0]);
                if (hasOperand(ins[0])) {
                    // Only the low 16 bits are kept, big-endian; a negative operand is stored in
                    // two's complement.
                    short16(o, ins[1]);
                }
            }
            return o.toByteArray();
        }

        static void short16(ByteArrayOutputStream o, int v) {
            o.write(v >> 8 & 0xff);
            o.write(v & 0xff);
        }
    }
}
