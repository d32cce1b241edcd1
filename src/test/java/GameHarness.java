import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per JVM in MicroEmulator's headless device (statics shared with the
 * test), feeds keys through the game's own path (GameCanvas.keyPressed/keyReleased -> shs11's
 * event queue -> GameScene.handleKey) and reads the scene the game shows.
 */
public final class GameHarness {
    /** Device key codes (MicroEmulator's default device). */
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;
    public static final int CLEAR = -8;
    public static final int POUND = Canvas.KEY_POUND;
    public static final int STAR = Canvas.KEY_STAR;

    /** Default deadline of the waits, in ms. */
    public static final long TIMEOUT = 10000L;

    public interface Check {
        boolean ok() throws Exception;
    }

    private static boolean started;

    private GameHarness() {
    }

    /**
     * Starts the MIDlet (once per JVM) and waits until its game thread has made the canvas and
     * ScreenHost has shown a first screen.
     */
    public static synchronized GameScreen2 start() {
        // Guarded by the class lock, so test classes in one JVM start the MIDlet only once.
        if (!started) {
            started = true;
            // With the system class loader, the MIDlet's classes and statics are the same ones the
            // test reads.
            Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "shs11.jad", "shs11"});
        } else if (finished()) {
            // Once its loop has ended, a MIDlet cannot be started again in this JVM.
            fail("the MIDlet has ended in this JVM (a test exited it): run each test class in its own JVM");
        }
        waitUntil("the game thread creates the canvas", new Check() {
            public boolean ok() {
                return Compression.canvas != null && Compression.mainScreen != null;
            }
        });
        waitUntil("a first screen is shown", new Check() {
            public boolean ok() {
                return current() != null;
            }
        });
        return game();
    }

    /**
     * Brings the game to a fresh main menu (createScreen(-16)) with its list taking the keys: at the
     * start the sound prompt is answered "No" (down, fire); later the menu command -84 is sent.
     */
    public static Widget toMainMenu() {
        start();
        waitUntil("the splash has passed", new Check() {
            public boolean ok() {
                return !(current() instanceof MenuScreen5);
            }
        });
        // A StatusBar right after the splash is the start-up sound prompt.
        if (current() instanceof StatusBar) {
            waitForRow();
            tap(DOWN);
            tap(FIRE);
        } else {
            command(-84);
        }
        waitUntil("the main menu is shown", new Check() {
            public boolean ok() {
                // Requires exactly Widget, kind -16, and the top of the stack, so a subclass or a
                // screen still coming in does not count.
                return current() != null && current().getClass() == Widget.class && current().kind == -16
                    && top() == current();
            }
        });
        waitForRow();
        return current();
    }

    /** Polls check (under the game lock) until it holds; fails with what after ms. */
    public static void waitUntil(String what, long ms, Check check) {
        long deadline = System.currentTimeMillis() + ms;
        Throwable last = null;
        while (true) {
            try {
                synchronized (Compression.lock) {
                    // The check runs under the game lock, so it never sees the game thread halfway
                    // through an update.
                    if (check.ok()) {
                        return;
                    }
                }
                // A later attempt that only returns false drops the earlier exception, so the
                // cause is always from the last attempt.
                last = null;
            } catch (Throwable t) {
                // Checks may throw while the game is being built or changed. They are retried, and
                // the last exception becomes the timeout's cause.
                last = t;
            }
            if (System.currentTimeMillis() > deadline) {
                AssertionError e = new AssertionError("timed out waiting until " + what + describe());
                if (last != null) {
                    e.initCause(last);
                }
                throw e;
            }
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                fail("interrupted");
            }
        }
    }

    public static void waitUntil(String what, Check check) {
        waitUntil(what, TIMEOUT, check);
    }

    /** Waits until the shown screen is of exactly class type (not a subclass); returns it. */
    public static Widget waitForScreen(final Class type) {
        waitUntil("a " + type.getName() + " is shown", new Check() {
            public boolean ok() {
                return current() != null && current().getClass() == type;
            }
        });
        return current();
    }

    /** Presses key (a device key code) through GameCanvas and waits until the game has handled it. */
    public static void press(int keyCode) {
        // Called from the test thread. The game thread handles the queued event, and drain waits
        // for that.
        Compression.canvas.keyPressed(keyCode);
        drain();
    }

    public static void release(int keyCode) {
        Compression.canvas.keyReleased(keyCode);
        drain();
    }

    /** Press and release. */
    public static void tap(int keyCode) {
        press(keyCode);
        release(keyCode);
    }

    /** Sends a command to the game's ActionInterpreter on the game thread's lock. */
    public static boolean command(int code) {
        synchronized (Compression.lock) {
            return game().inputs.dispatchCommand(code);
        }
    }

    /** The game scene. */
    public static GameScreen2 game() {
        return (GameScreen2) Compression.app.canvasState;
    }

    /** The scene switcher. */
    public static ScreenHost host() {
        return game().inputs.handler;
    }

    /** The shown screen: ScreenHost's current, or the one it is bringing in. */
    public static Widget current() {
        // Returns null until the game scene and its switcher exist, so waits can poll from the
        // first moment.
        if (Compression.app == null || !(Compression.app.canvasState instanceof GameScreen2)) {
            return null;
        }
        GameScreen2 g = game();
        if (g.inputs == null || g.inputs.handler == null) {
            return null;
        }
        return g.inputs.handler.current;
    }

    /** The top of the navigation stack. */
    public static Widget top() {
        return game().inputs.valueStack.peek();
    }

    /** Waits until the shown screen is the top of the stack and ScreenHost is idle. */
    public static Widget settle() {
        waitUntil("the top screen is shown", new Check() {
            public boolean ok() throws Exception {
                // A step of 0 means ScreenHost has finished bringing a screen in.
                return current() != null && current() == top() && hostStep() == 0;
            }
        });
        return current();
    }

    /** The scene's key receiver (GameScene.owner): the shown screen, or the focused row of its list. */
    public static Drag keyReceiver() {
        return game().owner;
    }

    /** Waits until a row (a node below the shown screen) of the shown screen's list has the keys. */
    public static void waitForRow() {
        waitUntil("a row of the shown screen has the keys", new Check() {
            public boolean ok() {
                Drag owner = keyReceiver();
                // The shown screen itself holding the keys does not count. The owner must be a row
                // inside it.
                return current() != null && owner != current() && current().isFocusedIn(owner);
            }
        });
    }

    /** True once the MIDlet's game loop has ended. */
    public static boolean finished() {
        return Compression.activeMidlet.finished;
    }

    private static int hostStep() throws Exception {
        return field(ScreenHost.class, "step").getInt(host());
    }

    /** Waits until shs11's event queue is empty and the event taken last is handled. */
    private static void drain() {
        waitUntil("the key event is taken", new Check() {
            public boolean ok() throws Exception {
                // queueSize is private to shs11 and is read by reflection.
                return field(shs11.class, "queueSize").getInt(Compression.activeMidlet) == 0;
            }
        });
        // Taking the lock waits until the game thread has finished handling the event it took
        // last.
        synchronized (Compression.lock) {
            // the game thread handles queued events holding the lock
        }
    }

    private static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        // The fields read here are private.
        f.setAccessible(true);
        return f;
    }

    private static String describe() {
        try {
            Widget w = current();
            // top() would throw before the game scene exists, so that case is reported as none.
            Widget t = Compression.app == null || !(Compression.app.canvasState instanceof GameScreen2) ? null : top();
            return " (shown: " + (w == null ? "none" : w.getClass().getName() + " kind " + w.kind)
                + ", top: " + (t == null ? "none" : t.getClass().getName() + " kind " + t.kind) + ")";
        } catch (Throwable t) {
            // This only adds detail to a timeout message. Any failure yields an empty string, so
            // the timeout itself is still thrown.
            return "";
        }
    }
}
