/*
 * Before a save, checks that the record store has room for the selected secondary-list entry by
 * writing dummy stores of the same total size and deleting them. getInitialMode returns 38 when
 * nothing is selected, 60 after any failed write, open, close or delete, and 0 otherwise. Once
 * running, onTick feeds the state machine's progress into the GaugeScreen action, and buildContent
 * cancels any unfinished machine before pointing it at the primary list and the entry's
 * primaryIndex.
 */
import javax.microedition.rms.RecordStore;

public final class StorageTestScreen extends AsyncScreen {
    public StorageTestScreen() { super(58, 1048608); }
    public final void onEnter() {
        super.onEnter();
        ((GameScreen2)Compression.app.canvasState).shop.mode = 2;
        if (mode == 0) {
            leftSlider.setState(-1, 0);
            rightSlider.setState(0, 53);
            ((GaugeScreen)currentAction).attach(this, content, (CString)resource.asset.nextValue(2));
            currentAction.suspend();
        }
    }
    
    public final void onTick(int elapsed, int delta) {
        super.onTick(elapsed, delta);
        if (currentAction.isActive())
            ((GaugeScreen)currentAction).setPercent(machine != null ? machine.getProgress() : -1);
    }
    
    // Checks that the selected entry fits by writing and deleting dummy records of the same size.
    public final int getInitialMode() {
        boolean hasSelection = ((GameScreen2)Compression.app.canvasState).secondaryList.selectedId != -1;
        int nextState = 0;
        if (hasSelection == false) {
            // No selected id means no size to test.
            nextState = 38;
        } else {
            SortedItemList list = ((GameScreen2)Compression.app.canvasState).secondaryList;
            TextSpan span = (TextSpan)list.items.elementAt(list.indexOfId(list.selectedId));
            int dataSize = span.duration;
            // Size is split into 32768-byte chunks: 70000 gives 2 full chunks (65536) and a
            // remainder of 4464, so three stores are written.
            int fullChunks = dataSize / 0x8000;
            int remainder = dataSize - (fullChunks << 15);
            int chunkCount = fullChunks;
            if (remainder > 0)
                chunkCount++;
            boolean allWritesSucceeded = true;
            // Only sizes of -32768 or less give a negative count, which counts as a failure.
            if (chunkCount < 0) {
                allWritesSucceeded = false;
            } else {
                RecordStore[] stores = new RecordStore[chunkCount];
                byte[] fullPayload = new byte[32768];
                for (int i = 0; i < 32768; i++)
                    fullPayload[i] = (byte)1;
                // Each chunk goes into its own store named testSave plus its index, so the cleanup
                // loop can rebuild the same names.
                for (int i = 0; i < fullChunks; i++) {
                    String recordName = new StringBuffer().append("testSave").append(i).toString();
                    try {
                        stores[i] = RecordStore.openRecordStore(recordName, true);
                        stores[i].addRecord(fullPayload, 0, 32768);
                    } catch (Exception e) {
                        allWritesSucceeded = false;
                    }
                }
                if (remainder > 0) {
                    byte[] tailPayload = new byte[remainder];
                    for (int i = 0; i < remainder; i++)
                        tailPayload[i] = (byte)1;
                    try {
                        stores[fullChunks] = RecordStore.openRecordStore(new StringBuffer().append("testSave").append(fullChunks).toString(), true);
                        stores[fullChunks].addRecord(tailPayload, 0, remainder);
                    } catch (Exception e) {
                        allWritesSucceeded = false;
                    }
                }
                // A store that opened but failed to add its record is still closed and deleted;
                // one that failed to open stays null and is skipped.
                for (int i = 0; i < chunkCount; i++) {
                    try {
                        if (stores[i] != null) {
                            stores[i].closeRecordStore();
                            RecordStore.deleteRecordStore(new StringBuffer().append("testSave").append(i).toString());
                            stores[i] = null;
                        }
                    } catch (Exception e) {
                        allWritesSucceeded = false;
                    }
                }
            }
            if (!allWritesSucceeded) {
                ((GameScreen2)Compression.app.canvasState).shop.status = 3;
                nextState = 60;
            }
        }
        return nextState;
    }
    
    public final void buildContent(StateMachine machine) {
        SortedItemList list = ((GameScreen2)Compression.app.canvasState).secondaryList;
        TextSpan span = (TextSpan)list.items.elementAt(list.indexOfId(list.selectedId));
        SortedItemList primaryList = ((GameScreen2)Compression.app.canvasState).primaryList;
        int bindId = span.primaryIndex;
        // A machine that is still running is cancelled first.
        if (!machine.isFinished()) {
            machine.state = 2;
            machine.cancel();
        }
        // These fields are set only after any cancel, so the cancel runs against the old setup.
        machine.mode = 1;
        machine.x = bindId;
        machine.items = primaryList;
    }
    
    public final void onReady() {
        checkPermission(49);
    }
    
    public final void onDone() {
        checkPermission(60);
    }
    
    public final BattleScreen2 createAction() {
        return new GaugeScreen();
    }
}
