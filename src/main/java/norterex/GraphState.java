/*
 * Holds what a log graph was built from: the repository, the ids of the updated commits, the HEAD
 * commit id, the branch prefixes and a full-refresh flag. All of these are set once in the
 * constructor and read through getters.
 */
package norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of the repository a log graph was built for: its active branch, the commits that
 * changed and the tracking information of its branches.
 */
public final class GraphState {
    private final RepoRef repository;
    private final @Nullable Branch activeBranch;
    private final Set<ObjectId> updated;
    private final @Nullable ObjectId headId;
    private final @Nullable BranchPrefixes prefixes;
    private final Map trackedInfo;
    private final boolean fullRefresh;
    private final RepositoryDiffState diffState;

    public GraphState(@NotNull RepoRef repository, @Nullable Branch activeBranch, @NotNull Set<ObjectId> updated,
                      @Nullable ObjectId headId, @Nullable BranchPrefixes prefixes, @NotNull Map trackedInfo,
                      @NotNull Set<NamedRevision> revisions, boolean fullRefresh, @NotNull RepositoryDiffState diffState) {
        this.repository = repository;
        this.activeBranch = activeBranch;
        // The set and the map are stored as passed, not copied, so later changes the caller makes
        // to them show through the getters.
        this.updated = updated;
        this.headId = headId;
        this.prefixes = prefixes;
        this.trackedInfo = trackedInfo;
        this.fullRefresh = fullRefresh;
        this.diffState = diffState;
    }

    @NotNull
    public RepoRef getRepository() {
        return repository;
    }

    @NotNull
    public Set<ObjectId> getUpdated() {
        return updated;
    }

    @Nullable
    public ObjectId getHeadCommit() {
        // May be null, and it is returned unchanged, so callers must handle a missing HEAD commit.
        return headId;
    }

    @Nullable
    public BranchPrefixes getPrefixes() {
        return prefixes;
    }

    public boolean isFullRefresh() {
        return fullRefresh;
    }

}
