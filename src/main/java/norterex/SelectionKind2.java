package norterex;

/**
 * The state of the repository that decides which commands may change history.
 */
public enum SelectionKind2 {
    NORMAL, LIMITED, REGULAR, STANDARD, MERGING, normal;

    /** Whether a merge, rebase, cherry-pick or revert waits to be continued or aborted. */
    public boolean isInProgress() {
        return this == MERGING || this == LIMITED;
    }

    /** Whether commands may change history; while an operation is in progress only if {@code duringOperation}. */
    public boolean isWritable(boolean duringOperation) {
        return duringOperation || !isInProgress();
    }
}
