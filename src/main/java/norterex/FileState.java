package norterex;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of a file in the working tree or the index, with the letter that shows it.
 */
public enum FileState {
    /**
     * Several states share a letter (' ', '?', 'S', and so on), so a letter does not identify a
     * single state.
     */
    NONE(' '),
    UNCHANGED(' '),
    MODIFIED('M'),
    TYPE_CHANGED('T'),
    STAGED('S'),
    ADDED('A'),
    REMOVED('D'),
    MISSING('!'),
    CONFLICTED('U'),
    UNTRACKED('?'),
    UNVERSIONED('?'),
    IGNORED('I'),
    EXCLUDED('X'),
    UNSUPPORTED('*'),
    ASSUMED_UNCHANGED('h'),
    ASSUMED_CHANGED('H'),
    SKIP_WORKTREE('S'),
    /**
     * The lower-case constants are separate states from the upper-case ones. Of them, only
     * modified counts for isModified.
     */
    added('A'),
    modified('M'),
    removed('D'),
    renamed('R'),
    copied('C');

    private final char code;

    FileState(char code) {
        this.code = code;
    }

    public char getCode() {
        return code;
    }

    /**
     * The same letter as getCode.
     */
    public char getSymbol() {
        return code;
    }

    @NotNull
    public static Set<FileState> setOf(@NotNull FileState... types) {
        // An empty argument list gives an empty set, and duplicates collapse.
        final Set<FileState> set = EnumSet.noneOf(FileState.class);
        set.addAll(Arrays.asList(types));
        return set;
    }

    /** Untracked and ignored files may be added to an ignore list. */
    public static boolean isIgnorable(@Nullable FileState type) {
        return type == UNTRACKED || type == UNVERSIONED || type == IGNORED || type == EXCLUDED;
    }

    public static boolean isModified(@Nullable FileState type) {
        return type == MODIFIED || type == modified || type == TYPE_CHANGED || type == STAGED || type == ASSUMED_CHANGED;
    }

    public static boolean isUnmodified(@Nullable FileState type) {
        // Null counts as unmodified, so isHidden(null) is true.
        return type == null || type == NONE || type == UNCHANGED || type == ASSUMED_UNCHANGED || type == SKIP_WORKTREE;
    }

    /** States that a status listing does not show. */
    public static boolean isHidden(@Nullable FileState type) {
        return isUnmodified(type) || type == IGNORED || type == EXCLUDED;
    }
}
