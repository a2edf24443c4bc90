package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * One stored value of a {@link Preferences2} store.
 */
public interface StoredEntry {
    @Nullable
    String getValue();
}
