package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A GitHub repository as the API describes it: owner and name, node id, clone location, parent of a fork,
 * default branch and whether it has issues enabled.
 */
public final class RepositoryInfo {
    @NotNull
    private final RepoSettings repository;
    @NotNull
    private final String nodeId;
    @NotNull
    private final String owner;
    @NotNull
    private final Location location;
    @Nullable
    private final RepoSettings parent;
    @Nullable
    private final Branch defaultBranch;
    private final boolean issuesEnabled;

    public RepositoryInfo(@NotNull RepoSettings repository, @NotNull String nodeId, @NotNull String owner, @NotNull Location location,
                          @Nullable RepoSettings parent, @Nullable Branch defaultBranch, boolean issuesEnabled) {
        this.repository = repository;
        this.nodeId = nodeId;
        this.owner = owner;
        this.location = location;
        this.parent = parent;
        this.defaultBranch = defaultBranch;
        this.issuesEnabled = issuesEnabled;
    }

    @NotNull
    public RepoSettings getRepository() {
        return repository;
    }

    @NotNull
    public RepoSettings getRepoSettings() {
        return repository;
    }

    @NotNull
    public RepoSettings getSettings() {
        return repository;
    }

    @NotNull
    public String getNodeId() {
        return nodeId;
    }

    @NotNull
    public String getOwner() {
        return owner;
    }

    @NotNull
    public Location getLocation() {
        return location;
    }

    @NotNull
    public String getUrl() {
        return location.toString();
    }

    /** The repository this one was forked from. */
    @Nullable
    public RepoSettings getParent() {
        return parent;
    }

    /** The repository this one is a fork of, whose pull requests are searched too. */
    @Nullable
    public RepoSettings getFork() {
        return parent;
    }

    /** The repository that outgoing pull requests go to: the one this repository was forked from. */
    @Nullable
    public RepoSettings getRepo() {
        return parent;
    }

    /** The repository that outgoing pull requests come from: this one. */
    @NotNull
    public RepoSettings getTargetRepo() {
        return repository;
    }

    @Nullable
    public String getBranchName() {
        return parent != null ? parent.getName() : null;
    }

    @Nullable
    public Branch getDefaultBranch() {
        return defaultBranch;
    }

    /** The branch that pull requests go to unless another one is chosen. */
    @Nullable
    public Branch getBaseBranch() {
        return defaultBranch;
    }

    @NotNull
    public Boolean getIssuesEnabled() {
        return issuesEnabled;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RepositoryInfo other && repository.equals(other.repository) && nodeId.equals(other.nodeId)
               && location.equals(other.location) && Objects.equals(parent, other.parent) && Objects.equals(defaultBranch, other.defaultBranch)
               && issuesEnabled == other.issuesEnabled;
    }

    @Override
    public int hashCode() {
        return Objects.hash(repository, nodeId);
    }
}
