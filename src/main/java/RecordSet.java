import javax.microedition.rms.RecordStore;

/**
 * Save store: record i + 1 of the RecordStore holds slot i as a has-data byte followed by the
 * slot's bytes. A missing store and a missing or short record leave the slot empty.
 */
public final class RecordSet {
    /**
     * Used as the RecordStore name; the stored text ends at its first NUL.
     */
    public CString name;
    public ByteStream[] slots;

    public RecordSet(CString name, ByteStream[] slots) {
        this.name = name;
        this.slots = slots;
        this.load();
    }

    /** The slot is returned rewound, ready to be written or read from its start. */
    public final ByteStream getSlot(int index) {
        ByteStream slot = this.slots[index];
        slot.position = 0;
        return slot;
    }

    public final boolean isSet(int index) {
        return this.slots[index].hasData;
    }

    /** Mode 1 writes the slots changed since the last write; any other mode writes them all. */
    public final void push(int mode) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(this.storeName(), true);
            for (int i = 0; i < this.slots.length; ++i) {
                ByteStream slot = this.slots[i];
                if (mode != 1 || slot.dirty) {
                    // A record is one has-data byte followed by the whole buffer. A 64-byte slot
                    // becomes a 65-byte record.
                    byte[] record = new byte[slot.capacity + 1];
                    record[0] = (byte)(slot.hasData ? 1 : 0);
                    System.arraycopy(slot.buffer, 0, record, 1, slot.capacity);
                    // Record ids are handed out in order from 1, and setRecord on an id that does
                    // not exist yet throws. Empty records are added until id i + 1 exists.
                    while (store.getNextRecordID() <= i + 1) {
                        store.addRecord(null, 0, 0);
                    }
                    store.setRecord(i + 1, record, 0, record.length);
                    // Cleared only after setRecord succeeds. After an exception this slot and
                    // every later one stay dirty for the next mode-1 push.
                    slot.dirty = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.close(store);
    }

    private void load() {
        RecordStore store = null;
        try {
            // With false, a missing store throws here and every slot keeps its current state.
            store = RecordStore.openRecordStore(this.storeName(), false);
            for (int i = 0; i < this.slots.length; ++i) {
                ByteStream slot = this.slots[i];
                byte[] record = null;
                try {
                    record = store.getRecord(i + 1);
                } catch (Exception e) {
                }
                // The record must hold the flag plus the full capacity. Extra bytes are ignored,
                // and a shorter record leaves the slot unchanged.
                if (record != null && record.length > slot.capacity) {
                    slot.hasData = record[0] != 0;
                    System.arraycopy(record, 1, slot.buffer, 0, slot.capacity);
                }
            }
        } catch (Exception e) {
        }
        this.close(store);
    }

    private void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    private String storeName() {
        return RecordCache.toJavaString(this.name, 0, RecordCache.stringLength(this.name.data));
    }
}
