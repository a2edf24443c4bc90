package norterex;

/**
 * The state of the repository that decides which commands may change history.
 */
public enum OperationState {
    NORMAL, LIMITED, MERGING;

    /** The normal state, under the names its callers use. */
    public static final OperationState REGULAR = NORMAL, STANDARD = NORMAL, normal = NORMAL;

    /** Whether a merge, rebase, cherry-pick or revert waits to be continued or aborted. */
    public boolean isInProgress() {
        // LIMITED counts as in progress just like MERGING, so only NORMAL allows writing without
        // duringOperation.
        return this == MERGING || this == LIMITED;
    }

    /** Whether commands may change history; while an operation is in progress only if {@code duringOperation}. */
    public boolean isWritable(boolean duringOperation) {
        return duringOperation || !isInProgress();
    }
}
