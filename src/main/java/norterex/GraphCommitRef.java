package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit selected in the graph of a repository, as the commit actions see it; a commit that is pushed may not be rewritten.
 */
final class GraphCommitRef implements CommitRef {
    @NotNull
    private final CommitChange change;
    @NotNull
    private final Model model;

    GraphCommitRef(@NotNull CommitChange change, @NotNull Model model) {
        this.change = change;
        this.model = model;
    }

    @Override
    public ObjectId getId() {
        return change.getId();
    }

    @NotNull
    @Override
    public PushState getBranchInfo() {
        // A pushed state here makes the commit count as remote and not modifiable.
        return change.getPushState();
    }

    @Override
    public boolean isHead() {
        // True only when the id equals the model's head id.
        return change.getId().equals(model.getHeadId());
    }

    @Override
    public String getMessage() {
        final CommitInfo4 info = change.getCommitInfo();
        // Empty rather than null when the commit info is not loaded.
        return info != null ? info.getMessage() : "";
    }

    @Override
    public boolean isRemote() {
        return change.getPushState() == PushState.pushed;
    }

    @NotNull
    @Override
    public Model getRepository() {
        return model;
    }

    @NotNull
    @Override
    public Model getModel() {
        return model;
    }

    @Nullable
    @Override
    public PersonIdent getRefInfo() {
        final CommitInfo4 info = change.getCommitInfo();
        // The author of the commit, or null while the commit info is not loaded.
        return info != null ? info.getAuthor() : null;
    }

    @Override
    public boolean isSameCommit(GraphCommitInfo other) {
        // whether the other commit continues this one's line: it is its only parent, as squashing needs
        return other != null && change.getParents().size() == 1 && Objects.equals(change.getParents().getFirst().getId(), other.getId());
    }

    @Nullable
    @Override
    public SyncState getSyncState() {
        // This ref never carries a sync state.
        return null;
    }

    @Override
    public boolean isModifiable() {
        // Pushed commits must not be rewritten, so only unpushed commits are modifiable.
        return !isRemote();
    }

    @Nullable
    @Override
    public NamedRef getNamedRef() {
        // A commit picked from the graph is not tied to a named ref.
        return null;
    }
}
