package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * For a conflicted path: which side of the merge its content equals.
 */
public enum MergeHint {
    equalsOurs, equalsTheirs;

    /** The hint for a conflicted working tree file: unchanged content still equals our side. */
    @Nullable
    public static MergeHint fromFilter(@NotNull FilterResult filter) {
        return filter.isContentChanged() ? null : equalsOurs;
    }
}
