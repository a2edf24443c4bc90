package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a loaded log shows at one moment: its commits, the refs of its repository and the root filter in effect.
 */
public final class LogStateView {
    @NotNull
    private final RepoRef key;
    @NotNull
    private final List<CommitChange> commits;
    @NotNull
    private final Set<Branch> branches;
    @Nullable
    private final String filterState;

    LogStateView(@NotNull RepoRef key, @NotNull List<CommitChange> commits, @NotNull Set<Branch> branches, @Nullable String filterState) {
        this.key = key;
        this.commits = List.copyOf(commits);
        this.branches = Set.copyOf(branches);
        this.filterState = filterState;
    }

    @NotNull
    public RepoRef getKey() {
        return key;
    }

    @NotNull
    public List<CommitChange> getCommits() {
        return commits;
    }

    @NotNull
    public Set<Branch> getBranches() {
        return branches;
    }

    @Nullable
    public String getFilterState() {
        return filterState;
    }
}
