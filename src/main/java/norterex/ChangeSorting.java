package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * The order in which a file table lists changes.
 */
public enum ChangeSorting {
    DEFAULT;

    @NotNull
    public Comparator<FileChange> getComparator() {
        return Comparator.comparing(change -> change.getRef().getPath());
    }
}
