package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What is selected in the history of a file: the one entry, or null for none or several.
 */
public final class FileHistorySelection {
    @Nullable
    private final FileHistoryEntry entry;

    public FileHistorySelection(@Nullable FileHistoryEntry entry) {
        this.entry = entry;
    }

    @Nullable
    public FileHistoryEntry getEntry() {
        return entry;
    }
}
