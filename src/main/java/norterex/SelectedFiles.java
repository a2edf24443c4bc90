/*
 * Exposes the selected files of a working tree table as a list of changes, with defaults that
 * count them and test whether any change has an index or work tree state in a given set.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The files selected in a working tree table, with their changes.
 */
public interface SelectedFiles extends SubmoduleCollection {
    @NotNull
    List<FileChange> getChanges();

    default int getFileCount() {
        return getChanges().size();
    }

    default boolean hasIndexStates(@NotNull Set states) {
        return getChanges().stream().anyMatch(change -> states.contains(change.getIndexState()));
    }

    default boolean hasWorkTreeStates(@NotNull Set states) {
        return getChanges().stream().anyMatch(change -> states.contains(change.getWorkTreeState()));
    }
}
