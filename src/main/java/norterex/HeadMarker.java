package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The current branch of the log graph and the commit it pointed to when the graph was built.
 */
final class HeadMarker {
    private static final HeadMarker NONE = new HeadMarker(null, null);

    @Nullable
    private final MarkerKind kind;
    @Nullable
    private final Branch branch;
    @Nullable
    private final ObjectId commitId;

    private HeadMarker(@Nullable Branch branch, @Nullable ObjectId commitId) {
        this.kind = null;
        this.branch = branch;
        this.commitId = commitId;
    }

    /** A marker of the given kind at {@code commitId}, on the branch of {@code base}. */
    HeadMarker(@NotNull MarkerKind kind, @NotNull HeadMarker base, @Nullable ObjectId commitId) {
        this.kind = kind;
        this.branch = base.branch;
        this.commitId = commitId;
    }

    /** The marker of no branch and no commit. */
    @NotNull
    static HeadMarker none() {
        return NONE;
    }

    @NotNull
    static HeadMarker create(@NotNull Branch branch, @NotNull CommitNetBuilder netBuilder) {
        final NoteKey value = netBuilder.refState.getRefValue(branch);
        return new HeadMarker(branch, value != null ? value.getTargetId() : null);
    }

    @Override
    public String toString() {
        return (branch != null ? branch.getName() : kind != null ? kind.name() : "none") + "@" + (commitId != null ? commitId.name() : "?");
    }
}
