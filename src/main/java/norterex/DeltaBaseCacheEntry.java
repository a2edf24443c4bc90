/*
 * Holds cached bytes under a key and stream position, with next and prev links to neighbouring
 * entries, both null at first.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class DeltaBaseCacheEntry {

    final long position;
    final CachedBytes value;
    final Object key;

    @Nullable
    DeltaBaseCacheEntry next;
    @Nullable
    DeltaBaseCacheEntry prev;

    public DeltaBaseCacheEntry(Object key, long position, CachedBytes value) {
        this.position = position;
        this.value = value;
        this.key = key;
    }

}
