/*
 * The base of one side of a pull request. It holds the repository id and the source commit, while
 * the clone URLs, the branch and the fetch branch are passed to HostedRepo. Most getters are
 * aliases that return one of these values under different names, so each alias always gives the
 * same value as the others in its group.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One side of a pull request on a hosting provider: the repository, its clone URLs, the branch and the
 * commit it points to.
 */
public abstract class AnchorRef extends HostedRepo {
    @Nullable
    private final RepoId repository;
    @NotNull
    private final SourceCommit commit;

    /**
     * Only the repository may be null among the values kept here; the urls and fetchBranch are
     * passed on to HostedRepo as given.
     */
    protected AnchorRef(@Nullable RepoId repository, @Nullable CloneUrls urls, @NotNull Branch branch,
                        @Nullable Branch fetchBranch, @NotNull SourceCommit commit) {
        super(urls, branch, fetchBranch);
        this.repository = repository;
        this.commit = commit;
    }

    @Nullable
    @Override
    protected RepoId findRemote() {
        return repository;
    }

    /**
     * This getter and the six after it, like findRemote, all return the same repository id, which
     * is null when none was given.
     */
    @Nullable
    public RepoId getRepository() {
        return repository;
    }

    @Nullable
    public RepoId getRepoId() {
        return repository;
    }

    @Nullable
    public RepoId getId() {
        return repository;
    }

    @Nullable
    public RepoId getHost() {
        return repository;
    }

    @Nullable
    public RepoId getRepo() {
        return repository;
    }

    @Nullable
    public RepoId getProject() {
        return repository;
    }

    @Nullable
    public RepoId getProjectKey() {
        return repository;
    }

    /**
     * getBranch, getBranchName and getType all return the branch that HostedRepo gives through
     * getRef.
     */
    @NotNull
    public Branch getBranch() {
        return getRef();
    }

    @NotNull
    public Branch getBranchName() {
        return getRef();
    }

    @NotNull
    public Branch getType() {
        return getRef();
    }

    @Nullable
    public Branch getFetchBranch() {
        return getFetchRef();
    }

    /**
     * Returns the clone URLs from HostedRepo's getUrl, which may be null.
     */
    @Nullable
    public CloneUrls getCommitInfo() {
        return getUrl();
    }

    /**
     * This getter and the three after it all return the same source commit.
     */
    @NotNull
    public SourceCommit getCommit() {
        return commit;
    }

    @NotNull
    public SourceCommit getCommitRef() {
        return commit;
    }

    @NotNull
    public SourceCommit getTarget() {
        return commit;
    }

    @NotNull
    public SourceCommit getTag() {
        return commit;
    }
}
