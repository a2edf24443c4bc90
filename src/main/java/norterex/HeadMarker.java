package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The current branch of the log graph and the commit it pointed to when the graph was built.
 */
final class HeadMarker {
    @NotNull
    private final Branch branch;
    @Nullable
    private final ObjectId commitId;

    private HeadMarker(@NotNull Branch branch, @Nullable ObjectId commitId) {
        this.branch = branch;
        this.commitId = commitId;
    }

    @NotNull
    static HeadMarker create(@NotNull Branch branch, @NotNull CommitNetBuilder netBuilder) {
        final NoteKey value = netBuilder.refState.getRefValue(branch);
        return new HeadMarker(branch, value != null ? value.getTargetId() : null);
    }

    @Override
    public String toString() {
        return branch.getName() + "@" + (commitId != null ? commitId.name() : "?");
    }
}
