/*
 * Keeps recently used byte arrays keyed by an owner object and a position, within a byte budget.
 * Entries sit in a fixed 1024-slot table indexed by the low ten bits of the position, so each slot
 * holds one entry and a put replaces whatever was there. A doubly linked list orders entries from
 * least recently used at head to most recent at tail. get and put move entries to the tail, and
 * releaseMemory evicts from the head until a new array fits.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class DeltaBaseCache {

    /**
     * Direct-mapped slots: two positions with the same low ten bits share a slot.
     */
    private final DeltaBaseCacheEntry[] entries;
    /**
     * Byte budget, 10 MiB by default; arrays larger than this are never cached.
     */
    private final int maxSize;

    @Nullable
    private DeltaBaseCacheEntry tail;
    @Nullable
    private DeltaBaseCacheEntry head;
    /**
     * Sum of data.length over cached entries, counting whole arrays rather than the bytes from
     * offset on.
     */
    private int totalSize;

    public DeltaBaseCache() {
        this(10 * 1024 * 1024);
    }

    public DeltaBaseCache(int maxSize) {
        this.maxSize = maxSize;
        this.entries = new DeltaBaseCacheEntry[1024];
    }

    @Nullable
    public CachedBytes get(Object key, long position) {
        int index = slotIndex(position);

        DeltaBaseCacheEntry entry = entries[index];
        if (entry == null)
            return null;

        // Keys are compared by identity, so an equal but distinct key object misses.
        if (entry.key != key || entry.position != position)
            return null;

        CachedBytes value = entry.value;
        if (value == null)
            return null;

        // A hit moves the entry to the tail, making it the last to be evicted.
        appendEntry(entry);
        return value;
    }

    public void put(Object key, long position, byte[] data, int offset) {
        if (data.length > maxSize)
            return;

        int index = slotIndex(position);

        DeltaBaseCacheEntry existingEntry = entries[index];
        // The slot's old entry is dropped even if it belongs to another key, and its size is
        // subtracted before eviction runs.
        if (existingEntry != null) {
            removeEntry(existingEntry);
            totalSize -= existingEntry.value.data.length;
        }

        // Evicts from the head until the new array fits: with maxSize 100, totalSize 90 and a
        // 30-byte array, entries go until totalSize is at most 70.
        releaseMemory(data.length);

        DeltaBaseCacheEntry entry = new DeltaBaseCacheEntry(key, position, new CachedBytes(data, offset));
        entries[index] = entry;
        appendEntry(entry);
        totalSize += data.length;
    }

    private void releaseMemory(int needed) {
        while (totalSize > maxSize - needed && head != null) {
            DeltaBaseCacheEntry entry = head;
            int index = slotIndex(entry.position);
            Assertions.assertTrue(entries[index] == entry);
            removeEntry(entry);
            entries[index] = null;
            totalSize -= entry.value.data.length;
            Assertions.assertTrue(totalSize >= 0);
        }

        if (totalSize > 500 && head == null)
            System.out.println("CgPackDeltaBaseCache.releaseMemory");
    }

    private void appendEntry(DeltaBaseCacheEntry entry) {
        // Unlinks first, so an entry already in the list is moved rather than linked twice.
        removeEntry(entry);

        entry.next = null;
        entry.prev = tail;

        if (tail != null) {
            tail.next = entry;
        } else {
            head = entry;
        }

        tail = entry;
    }

    private void removeEntry(DeltaBaseCacheEntry entry) {
        DeltaBaseCacheEntry next = entry.next;
        DeltaBaseCacheEntry prev = entry.prev;
        // An unlinked entry has both links null, and so does the only entry of a one-item list;
        // tail == entry tells the two apart.
        if (next == null && prev == null) {
            // is not linked to other entries
            if (tail == entry) {
                Assertions.assertTrue(head == entry);
                tail = null;
                head = null;
            }

            return;
        }

        if (next != null) {
            next.prev = prev;
        } else {
            tail = prev;
        }

        if (prev != null) {
            prev.next = next;
        } else {
            head = next;
        }
    }

    /**
     * Determines the slot in the entry array where an entry for the given position will be stored.
     */
    private static int slotIndex(long position) {
        // Keeps the low ten bits of the position, giving 0 to 1023 to match the table size;
        // position 1025 maps to slot 1.
        return (int)position << 22 >>> 22;
    }
}
