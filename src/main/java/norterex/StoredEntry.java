package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * One stored value of a {@link KeyValueStore} store.
 */
public interface StoredEntry {
    /**
     * May return null, so callers must handle an entry that holds no value.
     */
    @Nullable
    String getValue();
}
