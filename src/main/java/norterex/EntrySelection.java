/*
 * Holds a list of selected reflog entries; EMPTY is the shared no-selection instance, and first
 * returns the head entry or null when the list is empty.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EntrySelection {

    public static final EntrySelection EMPTY = new EntrySelection(Collections.emptyList());

    private final List<RefInfo> entries;

    public EntrySelection(@NotNull final List<RefInfo> entries) {
        this.entries = entries;
    }

    @Nullable
    public RefInfo first() {
        return Lists.firstOrNull(entries);
    }
}
