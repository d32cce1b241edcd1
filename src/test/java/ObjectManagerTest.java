import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game's task pool (GameScreen2.viewPool): screens ask it for views by (type, layout id, param,
 * extra) as BattleScreen, MenuScreen and ViewBuilder do.
 */
public class ObjectManagerTest {
    private ObjectManager pool;

    @BeforeClass
    public static void startGame() {
        GameHarness.start();
    }

    @Before
    public void emptyPool() {
        // All slots up to capacity are emptied, so every test starts from an empty pool.
        synchronized (Compression.lock) {
            pool = GameHarness.game().viewPool;
            for (int i = 0; i < pool.capacity; i++) {
                pool.entries[i] = null;
            }
        }
    }

    @Test
    public void liveAndFinishedTasksAreReusedByTheirKey() {
        synchronized (Compression.lock) {
            TextArea text = (TextArea) pool.acquire(35, 1212453, 0, 0);
            InfoScreen info = (InfoScreen) pool.acquire(26, 425997, 0, 0);
            // A live task with the same key comes back and moves behind the others.
            assertSame(text, pool.acquire(35, 1212453, 0, 0));
            assertSame(info, pool.entries[0]);
            assertSame(text, pool.entries[1]);
            // Any other argument makes a new task.
            assertNotSame(info, pool.acquire(26, 425997, 1, 0));
            // A finished (closed) view is handed out again, visible and in state 5.
            info.finish();
            info.setVisible(false);
            // Both finishing and hiding it do not stop reuse: it comes back shown, in state 5, and
            // moves to the end.
            assertSame(info, pool.acquire(26, 425997, 0, 0));
            assertEquals(5, info.state);
            assertTrue(info.visible);
            assertSame(info, pool.entries[2]);
            // The mini-games' tutorial and HUD boxes (same key) are two boxes.
            assertNotSame(pool.acquire(9, 425997, 69, 0), pool.acquire(9, 425997, 69, 0));
        }
    }

    @Test
    public void fullPoolEvictsTheFirstFinishedOrDisposedTask() {
        synchronized (Compression.lock) {
            Task[] made = new Task[20];
            for (int i = 0; i < 20; i++) {
                // Twenty tasks with distinct layout ids, so none is reused.
                made[i] = pool.acquire(35, i, 0, 0);
            }
            made[3].finish();
            made[7].finish();
            // Only the first finished task (3) goes, in state 6; task 7 stays finished in state 4.
            Task extra = pool.acquire(26, 425997, 0, 0);
            // Entry 3 is disposed and dropped; the later ones close up; the new task takes the last slot.
            assertEquals(6, made[3].state);
            assertEquals(4, made[7].state);
            assertSame(made[2], pool.entries[2]);
            assertSame(made[4], pool.entries[3]);
            assertSame(made[19], pool.entries[18]);
            assertSame(extra, pool.entries[19]);
            // A disposed task (a closed dialog's text area) is evicted too, before a later finished one.
            made[5].dispose();
            Task next = pool.acquire(26, 425997, 1, 0);
            assertSame(made[6], pool.entries[4]);
            assertEquals(4, made[7].state);
            assertSame(next, pool.entries[19]);
        }
    }

    @Test
    public void poolOfLiveTasksTakesOneMore() {
        synchronized (Compression.lock) {
            ObjectManager full = new ObjectManager();
            for (int i = 0; i < 20; i++) {
                full.acquire(35, i, 0, 0);
            }
            // None is finished or disposed: the new task still gets a slot.
            Task extra = full.acquire(26, 425997, 0, 0);
            assertTrue(extra instanceof InfoScreen);
            // With nothing to evict, the task takes index 20, so the pool has more than 20 slots.
            assertSame(extra, full.entries[20]);
        }
    }

    @Test
    public void disposedTaskIsNotHandedOutAgain() {
        synchronized (Compression.lock) {
            Task dialog = pool.acquire(0, 425997, 0, 0);
            dialog.dispose();
            // Type 0 gives a DialogBox. The disposed one stays at entry 0, so the new one takes
            // entry 1.
            Task next = pool.acquire(0, 425997, 0, 0);
            assertNotSame(dialog, next);
            assertTrue(next instanceof DialogBox);
            assertSame(next, pool.entries[1]);
        }
    }
}
