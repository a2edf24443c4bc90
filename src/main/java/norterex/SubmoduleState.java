package norterex;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of an entry of the index or of a submodule, with the letter that shows it.
 */
public enum SubmoduleState {
    UNCHANGED(' '),
    CLEAN(' '),
    ADDED('A'),
    REMOVED('D'),
    TYPE_CHANGED('T'),
    CONFLICTED('U'),
    ACTIVE('+'),
    INITIALIZED('I'),
    UNREGISTERED('?'),
    added('A'),
    removed('D'),
    missing('!'),
    modified('M'),
    conflict('U');

    private final char code;

    SubmoduleState(char code) {
        this.code = code;
    }

    public char getCode() {
        return code;
    }

    public char getSymbol() {
        return code;
    }

    @NotNull
    public static Set<SubmoduleState> setOf(@NotNull SubmoduleState... states) {
        final Set<SubmoduleState> set = EnumSet.noneOf(SubmoduleState.class);
        set.addAll(Arrays.asList(states));
        return set;
    }

    /** Whether the entry stands for a submodule rather than a file. */
    public static boolean isSubmodule(@Nullable SubmoduleState state) {
        return state == ACTIVE || state == INITIALIZED || state == UNREGISTERED;
    }
}
