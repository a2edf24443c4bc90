package norterex;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of a file in the index against HEAD.
 */
public enum StatusCode {
    UNMODIFIED,
    ADDED,
    MODIFIED,
    REMOVED,
    RENAMED,
    CONFLICTED,
    UNMERGED,
    IGNORED;

    @NotNull
    public static Set<StatusCode> setOf(@NotNull StatusCode... codes) {
        final Set<StatusCode> set = EnumSet.noneOf(StatusCode.class);
        set.addAll(Arrays.asList(codes));
        return set;
    }

    public static boolean isUnmerged(@Nullable StatusCode code) {
        return code == CONFLICTED || code == UNMERGED;
    }

    public static boolean isIgnored(@Nullable StatusCode code) {
        return code == IGNORED;
    }

    /** Whether the file has changes in the index. */
    public static boolean isStaged(@Nullable StatusCode code) {
        return code == ADDED || code == MODIFIED || code == REMOVED || code == RENAMED;
    }

    /** Git can stash the file; an unchanged file only where {@code allowUnmodified} is set, an unmerged one never. */
    public static boolean isStashable(@Nullable StatusCode code, boolean allowUnmodified) {
        if (code == null || code == UNMODIFIED) {
            return allowUnmodified;
        }
        return !isUnmerged(code) && code != IGNORED;
    }
}
