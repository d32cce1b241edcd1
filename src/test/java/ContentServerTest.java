import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The request path (StateMachine -> WorkerAction/HttpTask -> SettingsLoader -> the loader of the
 * mode) against the stand-in server stubs/ContentServer.java, started here on the descriptor's
 * port 8765.
 */
public class ContentServerTest {
    private static final int PORT = 8765;
    private Process server;

    @BeforeClass
    public static void start() {
        GameHarness.start();
        GameHarness.settle();
    }

    @After
    public void stopServer() throws Exception {
        // The next test's server must bind the same port, so the process is waited for and not
        // only signalled.
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    /** Another run of this test (another JVM) may hold the port: wait until it is free. */
    private static void waitPortFree() throws Exception {
        long deadline = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                // A connection that succeeds means something still listens. A refused connection
                // means the port is free.
                new Socket("127.0.0.1", PORT).close();
            } catch (Exception e) {
                return;
            }
            // Fails once the port has stayed taken for 120 s.
            assertTrue("port " + PORT + " stays taken", System.currentTimeMillis() < deadline);
            Thread.sleep(200);
        }
    }

    private void startServer(String... extra) throws Exception {
        waitPortFree();
        String[] cmd = new String[3 + extra.length];
        // The running JVM's own launcher runs the single-file source directly.
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "stubs/ContentServer.java";
        cmd[2] = String.valueOf(PORT);
        System.arraycopy(extra, 0, cmd, 3, extra.length);
        // The server's output, errors included, goes to the test's own output.
        server = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                // Polls every 100 ms, for up to 30 s, until the server accepts connections.
                new Socket("127.0.0.1", PORT).close();
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("the stand-in server did not start");
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Waits until the shared reader thread sleeps. A request can end before that thread has seen the
     * end of its reply; it then marks the reply done, which would undo a request started at once.
     * A player starts the next request later, so the test waits as long.
     */
    static void waitReaderRests() throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        // Stops waiting when there is no reader thread, when it sleeps (TIMED_WAITING), or after 5
        // s. The timeout does not fail the test.
        while (Compression.workspace != null && Compression.workspace.thread != null
                && Compression.workspace.thread.getState() != Thread.State.TIMED_WAITING
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
    }

    /** Runs a request the way AsyncScreen does: start, then one tick a frame until it ends. */
    private static StateMachine run(int mode, int x, int y, int z, SortedItemList items, IntList owner) throws Exception {
        waitReaderRests();
        StateMachine m;
        // The machine is set up and started under the game lock, because it shares state with the
        // game thread.
        synchronized (Compression.lock) {
            m = new StateMachine();
            m.mode = (byte) mode;
            m.x = x;
            m.y = y;
            m.z = z;
            m.items = items;
            m.results = owner;
            m.start();
        }
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            synchronized (Compression.lock) {
                // Checked again after the tick, so the tick that finishes the request returns at
                // once.
                if (!m.isFinished()) {
                    m.tick();
                }
                if (m.isFinished()) {
                    return m;
                }
            }
            assertTrue("the request ends", System.currentTimeMillis() < deadline);
            // The 20 ms pause between ticks stands for one frame.
            Thread.sleep(20);
        }
    }

    private static boolean stored(String name) {
        String[] stores = javax.microedition.rms.RecordStore.listRecordStores();
        // listRecordStores returns null when no store exists.
        for (int i = 0; stores != null && i < stores.length; i++) {
            if (stores[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The game's own catalogue screen fetches the list and moves on to the browser with the episodes. */
    @Test
    public void catalogueCommandListsTheStandInEpisodes() throws Exception {
        startServer();
        final GameScreen2 g = GameHarness.game();
        synchronized (Compression.lock) {
            // The list is emptied first, so the ids asserted below can only come from this fetch.
            g.secondaryList.clear();
        }
        GameHarness.command(53);
        GameHarness.waitForScreen(ShopScreen2.class);
        synchronized (Compression.lock) {
            assertNotEquals(-1, g.secondaryList.indexOfId(302));
            // Another test in this JVM may already have installed 301, which moves it from the
            // catalogue to primaryList.
            assertTrue("301 is listed unless installed",
                g.secondaryList.indexOfId(301) != -1 || g.primaryList.indexOfId(301) != -1);
            assertNotEquals("the server gave a player id", 0, g.slots2[0]);
        }
    }

    /**
     * A download fills the "/<id>_<page>" stores, installs the episode, takes it off the catalogue,
     * and the installed episode plays after a built-in one in the same session, from its own first dialog
     * to its end: its choice, the poll of the choice (its box closes for the closing message) and the end.
     */
    @Test
    public void downloadedEpisodeInstallsAndPlays() throws Exception {
        startServer();
        final GameScreen2 g = GameHarness.game();
        StoryTest.startEpisode(1);
        StoryTest.waitForView(0, "The night train stops at a quiet town.");
        // Leaves the built-in episode before downloading, so the installed one plays next in the
        // same session.
        GameHarness.command(-84);
        // Mode 0 fills secondaryList with the catalogue. In these tests state 1 is a request that
        // succeeded and 2 one that failed.
        assertEquals(1, run(0, 0, 0, 0, g.secondaryList, null).state);
        synchronized (Compression.lock) {
            g.secondaryList.selectedId = 301;
        }
        StateMachine m = run(1, 301, 0, 0, g.primaryList, null);
        synchronized (Compression.lock) {
            assertEquals(1, m.state);
            assertTrue(stored("/301_0"));
            TextSpan installed = (TextSpan) g.primaryList.items.elementAt(g.primaryList.indexOfId(301));
            assertEquals("Harbour Lights", RecordCache.toJavaString(installed.firstText, 0, RecordCache.stringLength(installed.firstText.data)));
            assertEquals(-1, g.secondaryList.indexOfId(301));
            g.primaryList.selectedId = 301;
        }
        GameHarness.command(-80);
        StoryTest.answer(0, "You reach the harbour. The lights are on.", GameHarness.FIRE);
        assertEquals(301, g.session.episodeId);
        StoryTest.answer(3, "Your choice?", GameHarness.FIRE);
        StoryTest.answer(4, "Thank you for playing.", GameHarness.FIRE);
        GameHarness.waitUntil("the episode ends in the main menu", new GameHarness.Check() {
            public boolean ok() {
                return GameHarness.current() != null && GameHarness.current().kind == -16;
            }
        });
    }

    /**
     * With every episode of the catalogue installed, GET EPISODES (53) fetches the catalogue once and
     * stays on the catalogue screen, its box closed; its back key returns to the main menu.
     */
    @Test
    public void allInstalledCatalogueShowsOnceAndReturns() throws Exception {
        startServer();
        final GameScreen2 g = GameHarness.game();
        assertEquals(1, run(0, 0, 0, 0, g.secondaryList, null).state);
        // Installs whichever of 301 and 302 is still missing, so every catalogue entry is
        // installed.
        for (int id = 301; id <= 302; id++) {
            if (g.primaryList.indexOfId(id) == -1) {
                g.secondaryList.selectedId = id;
                assertEquals(1, run(1, id, 0, 0, g.primaryList, null).state);
            }
        }
        synchronized (Compression.lock) {
            g.secondaryList.clear();
        }
        GameHarness.command(53);
        final MenuScreen4 catalogue = (MenuScreen4) GameHarness.waitForScreen(MenuScreen4.class);
        GameHarness.waitUntil("the catalogue is fetched and its box closes", new GameHarness.Check() {
            public boolean ok() {
                return catalogue.machine != null && catalogue.machine.isFinished() && catalogue.currentAction.isIdle();
            }
        });
        // Waits one more second to confirm that no second fetch or screen change follows.
        Thread.sleep(1000);
        synchronized (Compression.lock) {
            assertEquals(catalogue, GameHarness.current());
            assertEquals(1, g.inputs.valueStack.depth);
        }
        GameHarness.tap(GameHarness.SOFT_RIGHT);
        GameHarness.waitUntil("back returns to the main menu", new GameHarness.Check() {
            public boolean ok() {
                return GameHarness.current() != null && GameHarness.current().kind == -16;
            }
        });
        synchronized (Compression.lock) {
            // the other tests download 302 themselves
            g.primaryList.selectedId = 302;
            RecordCache.deleteStores(new CString(((TextSpan) g.primaryList.items.elementAt(g.primaryList.indexOfId(302))).secondaryIndex));
            g.primaryList.removeSelected();
        }
    }

    /** A reply that ends before the announced length fails the download and removes its stores. */
    @Test
    public void cutOffDownloadFailsAndLeavesNoStores() throws Exception {
        startServer("--cut", "40");
        GameScreen2 g = GameHarness.game();
        assertEquals(1, run(0, 0, 0, 0, g.secondaryList, null).state);
        g.secondaryList.selectedId = 302;
        StateMachine m = run(1, 302, 0, 0, g.primaryList, null);
        synchronized (Compression.lock) {
            assertEquals(2, m.state);
            assertFalse(stored("/302_0"));
            assertEquals(-1, g.primaryList.indexOfId(302));
        }
    }

    /** With no server the catalogue screen ends its request with "no connection" (status 2) for the error screen. */
    @Test
    public void catalogueWithoutServerReportsNoConnection() throws Exception {
        // No server is started. The wait also makes sure that one left by another run is gone.
        waitPortFree();
        final GameScreen2 g = GameHarness.game();
        synchronized (Compression.lock) {
            g.secondaryList.clear();
            // Status is reset to 0, so the wait below sees only this request's outcome.
            g.shop.status = 0;
        }
        GameHarness.command(53);
        GameHarness.waitUntil("the catalogue request fails", 20000, new GameHarness.Check() {
            public boolean ok() {
                return g.shop.status != 0;
            }
        });
        synchronized (Compression.lock) {
            assertEquals("catalogue", 1, g.shop.mode);
            assertEquals("no connection", 2, g.shop.status);
            assertEquals(0, g.secondaryList.items.size());
        }
        // Command 60: the error screen with the status's message; its key returns to the main menu.
        final ProfileScreen error = (ProfileScreen) GameHarness.waitForScreen(ProfileScreen.class);
        assertEquals(60, error.kind);
        GameHarness.waitUntil("the error dialog is open", new GameHarness.Check() {
            public boolean ok() {
                return error.currentAction.isActive();
            }
        });
        assertEquals(-84, error.leftSlider.display.command);
        GameHarness.tap(GameHarness.SOFT_LEFT);
        GameHarness.waitForScreen(Widget.class);
        assertEquals(1, g.inputs.valueStack.depth);
    }

    /**
     * Through the screens: catalogue (53), entry detail (43), download (30); when it ends (49) the
     * installed episode's detail shows; delete (34) removes its stores and goes back to the browser.
     */
    @Test
    public void downloadOpensTheInstalledEpisodeWhichDeletes() throws Exception {
        startServer();
        final GameScreen2 g = GameHarness.game();
        GameHarness.command(53);
        GameHarness.waitForScreen(ShopScreen2.class);
        synchronized (Compression.lock) {
            g.secondaryList.selectedId = 302;
        }
        GameHarness.command(43);
        GameHarness.waitForScreen(ListScreen3.class);
        GameHarness.command(30);
        GameHarness.waitUntil("the installed episode's detail shows", 20000, new GameHarness.Check() {
            public boolean ok() {
                return GameHarness.current() instanceof ListScreen3 && GameHarness.current().kind == 54;
            }
        });
        synchronized (Compression.lock) {
            assertTrue(stored("/302_0"));
            assertEquals(302, g.primaryList.selectedId);
            assertTrue(((TextSpan) g.primaryList.items.elementAt(g.primaryList.indexOfId(302))).enabled);
        }
        GameHarness.command(34);
        GameHarness.waitForScreen(ShopScreen2.class);
        synchronized (Compression.lock) {
            assertFalse(stored("/302_0"));
            assertEquals(-1, g.primaryList.indexOfId(302));
        }
    }

    /** A reply without the 0xEEFFFFEE header fails the request with status 8. */
    @Test
    public void replyWithoutTheHeaderFails() throws Exception {
        waitPortFree();
        // Bound to loopback with a backlog of 1, for a single request.
        final ServerSocket socket = new ServerSocket(PORT, 1, java.net.InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread() {
            public void run() {
                try {
                    Socket c = socket.accept();
                    InputStream in = c.getInputStream();
                    // Reads whatever part of the request has arrived. The reply does not depend on
                    // it.
                    while (in.available() == 0) {
                        Thread.sleep(10);
                    }
                    in.read(new byte[4096]);
                    OutputStream out = c.getOutputStream();
                    // Twelve bytes that do not start with the 0xEEFFFFEE header.
                    byte[] body = {0, 0, 0, 8, 0, 0, 0, 0, 1, 2, 3, 4};
                    out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("US-ASCII"));
                    out.write(body);
                    out.flush();
                    c.close();
                } catch (Exception e) {
                    // the test then fails on the request's result
                }
            }
        };
        t.start();
        try {
            StateMachine m = run(0, 0, 0, 0, GameHarness.game().secondaryList, null);
            assertEquals(2, m.state);
            assertEquals(8, m.getStatus());
        } finally {
            // Closing the socket ends a pending accept if the request never connected. The join is
            // bounded to 5 s.
            socket.close();
            t.join(5000);
        }
    }

    /** The logged answers go up with the poll; the reply is the share of each answer. */
    @Test
    public void pollUploadsTheRowsAndReadsTheShares() throws Exception {
        startServer();
        GameScreen2 g = GameHarness.game();
        synchronized (Compression.lock) {
            // One of the four rows has answer 0 and three have answer 1, so the shares come back
            // as 25 and 75.
            int[][] rows = {{101, 301001, 1}, {101, 301001, 1}, {101, 301001, 0}, {101, 301001, 1}};
            for (int i = 0; i < rows.length; i++) {
                g.eventLog.rows[i] = rows[i];
            }
            // Both are 4: the four rows above are the whole log, and the next write goes after
            // them.
            g.eventLog.writeIndex = 4;
            g.eventLog.count = 4;
        }
        IntList shares = new IntList();
        StateMachine m = run(2, 301, 1, 2, null, shares);
        synchronized (Compression.lock) {
            assertEquals(1, m.state);
            assertEquals(2, shares.count);
            // The whole values array is compared, so it must hold exactly these two entries.
            assertArrayEquals(new int[] {25, 75}, shares.values);
            assertEquals("sent rows are cleared", 0, g.eventLog.count);
        }
    }
}
