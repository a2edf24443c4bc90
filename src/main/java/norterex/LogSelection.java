package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the log shows the changes of: the kind of log entry (the working tree or a commit), compared against an optional anchor.
 * For the actions it also holds what is selected in the log: the commit, the branches, the pull request and the entry.
 */
public final class LogSelection {
    @NotNull
    private final LogKind kind;
    /**
     * Null means there is nothing to compare against.
     */
    @Nullable
    private final Object anchor;
    @Nullable
    private final CommitChange commit;
    @Nullable
    private final BranchSelection branchSelection;
    @Nullable
    private final GitHubPullRequest pullRequest;
    @Nullable
    private final Object entry;

    public LogSelection(@NotNull LogKind kind, @Nullable Object anchor) {
        // Nothing is selected in this form, so every selection getter returns null and canRevert
        // is false.
        this(kind, anchor, null, null, null, null);
    }

    public LogSelection(@NotNull LogKind kind, @Nullable Object anchor, @Nullable CommitChange commit, @Nullable BranchSelection branchSelection,
                        @Nullable GitHubPullRequest pullRequest, @Nullable Object entry) {
        this.kind = kind;
        this.anchor = anchor;
        this.commit = commit;
        this.branchSelection = branchSelection;
        this.pullRequest = pullRequest;
        this.entry = entry;
    }

    @NotNull
    public LogKind getKind() {
        return kind;
    }

    @Nullable
    public Object getAnchor() {
        return anchor;
    }

    /** The only selected commit, null for none, several or the working tree. */
    @Nullable
    public CommitChange getCommit() {
        return commit;
    }

    @Nullable
    public BranchSelection getBranchSelection() {
        return branchSelection;
    }

    @Nullable
    public GitHubPullRequest getPullRequest() {
        return pullRequest;
    }

    /** The only selected file entry of the commit, null for none or several. */
    @Nullable
    public Object getEntry() {
        return entry;
    }

    /** Whether the selected file can be reverted to its state in the selected commit. */
    public boolean canRevert() {
        // Both must be present: selecting the working tree, several commits or several files gives
        // false.
        return commit != null && entry != null;
    }
}
