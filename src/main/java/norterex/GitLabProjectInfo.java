package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What GitLab tells about a project: its id, clone URL, parent (fork source) and default branch.
 */
public interface GitLabProjectInfo extends HostedRepository {
    @NotNull
    GitLabProject getId();

    /**
     * The repository id is the GitLab project id, so implementations only have to provide getId.
     */
    @NotNull
    default GitLabProject getRepoId() {
        return getId();
    }

    @Nullable
    Location getUrl();

    /** The project this one was forked from. */
    @Nullable
    GitLabProject getParentRepoId();

    @Nullable
    Branch getDefaultBranch();

    /** The branches known to be targets of merge requests. */
    @NotNull
    List<Branch> getBranches();
}
