package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * An operation that is in progress in a repository, as Git's files in the Git directory show it.
 */
public enum StateType {
    MERGING,
    BISECTING,
    REBASING_REBASING,
    REBASING_INTERACTIVE,
    REBASING_MERGE,
    CHERRY_PICKING,
    CHERRY_PICKING_COMMITTED,
    REVERTING,
    REVERTING_COMMITTED;

    public static boolean isRebaseState(@Nullable StateType state) {
        return state == REBASING_REBASING || state == REBASING_INTERACTIVE || state == REBASING_MERGE;
    }

    public static boolean isSequencerState(@Nullable StateType state) {
        return state == CHERRY_PICKING || state == CHERRY_PICKING_COMMITTED || state == REVERTING || state == REVERTING_COMMITTED;
    }

    /** An operation that stops for the user to continue or abort it; a bisection does not count. */
    public static boolean isInProgress(@Nullable StateType state) {
        return state == MERGING || isRebaseState(state) || isSequencerState(state);
    }
}
