package norterex;

import org.jetbrains.annotations.Nullable;

class CacheEntry2 {

    final long position;
    final CachedBytes value;
    final Object key;

    @Nullable
    CacheEntry2 next;
    @Nullable
    CacheEntry2 prev;

    public CacheEntry2(Object key, long position, CachedBytes value) {
        this.position = position;
        this.value = value;
        this.key = key;
    }

}
