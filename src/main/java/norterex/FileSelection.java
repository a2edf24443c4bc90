/*
 * An immutable snapshot of the file changes chosen in a file table.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The files chosen in a file table.
 */
public final class FileSelection {
    @NotNull
    private final List<FileChange> changes;

    public FileSelection(@NotNull Collection<? extends FileChange> changes) {
        // List.copyOf copies, so later edits to the caller's collection don't show here; null
        // elements throw NullPointerException.
        this.changes = List.copyOf(changes);
    }

    @NotNull
    public List<FileChange> getChanges() {
        return changes;
    }

    public int size() {
        return changes.size();
    }

    public boolean isEmpty() {
        return changes.isEmpty();
    }
}
