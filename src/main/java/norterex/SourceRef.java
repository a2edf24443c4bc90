package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The source side of a pull request.
 */
public final class SourceRef extends AnchorRef {
    public SourceRef(@Nullable RepoId repository, @Nullable CloneUrls urls, @NotNull Branch branch,
            @Nullable Branch fetchBranch, @NotNull SourceCommit commit) {
        super(repository, urls, branch, fetchBranch, commit);
    }

    /** The branch of the pull request in this repository. */
    @NotNull
    public Branch getRefName() {
        return getBranch();
    }

    /** The GitHub repository of this side, null for other hostings. */
    @Nullable
    public RepoSettings getSettings() {
        return getRepository() instanceof RepoSettings settings ? settings : null;
    }
}
