/*
 * Pairs a remote's name with a fixed snapshot of its URL entries.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The URLs of one remote, see {@link DiffStats}.
 */
public final class DiffGroup {
    @NotNull
    private final String name;
    @NotNull
    private final List<DiffEntry> entries;

    public DiffGroup(@NotNull String name, @NotNull List<DiffEntry> entries) {
        this.name = name;
        // List.copyOf takes an unmodifiable snapshot that later changes to the caller's list don't
        // reach, and it throws on a null list or a null entry.
        this.entries = List.copyOf(entries);
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public List<DiffEntry> getEntries() {
        return entries;
    }
}
