/*
 * Holds the git executable and, for repository commands, the repository location and opener; the
 * one-argument constructor leaves the latter two null.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class GitRepoContext implements GitContext {
    private final GitClient gitExecutable;
    private final RepoLocation repo;
    private final RepoOpener environment;

    /** A context of Git commands that run outside of a repository. */
    public GitRepoContext(@NotNull GitClient gitExecutable) {
        this.gitExecutable = gitExecutable;
        this.repo = null;
        this.environment = null;
    }

    public GitRepoContext(@NotNull GitClient gitExecutable, @NotNull RepoLocation repo, @NotNull RepoOpener environment) {
        this.gitExecutable = gitExecutable;
        this.repo = repo;
        this.environment = environment;
    }

    @Override
    @NotNull
    public GitClient getGitExecutable() {
        return this.gitExecutable;
    }

    /**
     * Returns null when the context was built with the one-argument constructor.
     */
    public RefDatabase getRepo() {
        return this.repo;
    }

    /**
     * Throws IllegalStateException in a context without a repository instead of returning null.
     */
    public Path getRepoPath() {
        if (this.repo == null) {
            throw new IllegalStateException("Not a repository context");
        }
        return this.repo.getPath();
    }

    /**
     * Also null outside a repository context.
     */
    public RepoOpener getEnvironment() {
        return this.environment;
    }
}
