package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The changed files a discard works on, of the working tree or of the index.
 */
public final class FileChangeSet {
    @NotNull
    private final List<FileChange> changes;

    public FileChangeSet(@NotNull Collection<? extends FileChange> changes) {
        this.changes = List.copyOf(changes);
    }

    /** The selected changes that the filter accepts. */
    @NotNull
    public static FileChangeSet from(@NotNull SelectedFiles selection, @NotNull ChangeFilter filter) {
        return new FileChangeSet(selection.getChanges().stream()
                .filter(change -> filter.matches(change.getIndexState(), change.getWorkTreeState(), change.getKind())).toList());
    }

    @NotNull
    public List<FileChange> getChanges() {
        return changes;
    }

    public boolean isEmpty() {
        return changes.isEmpty();
    }

    /** Whether the index state of one of the files is one of the codes. */
    public boolean containsAny(@NotNull Set<StatusCode> codes) {
        for (FileChange change : changes) {
            if (codes.contains(change.getIndexState())) {
                return true;
            }
        }
        return false;
    }
}
