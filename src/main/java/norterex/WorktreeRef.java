package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A worktree of a repository: its directory and its Git directory.
 */
public final class WorktreeRef implements Badge {
    @NotNull
    private final Path workTree;
    @NotNull
    private final Path gitDir;

    public WorktreeRef(@NotNull Path workTree, @NotNull Path gitDir) {
        this.workTree = workTree;
        this.gitDir = gitDir;
    }

    @NotNull
    public Path getWorkTree() {
        return workTree;
    }

    @NotNull
    public Path getGitDir() {
        return gitDir;
    }

    /** Whether this is the main worktree, the one whose Git directory is the repository's own. */
    public boolean isRoot() {
        return gitDir.equals(workTree.resolve(".git"));
    }

    @Override
    @NotNull
    public Path getPath() {
        return workTree;
    }

    @Override
    @NotNull
    public Path getGitDirectory() {
        return gitDir;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof WorktreeRef other && workTree.equals(other.workTree) && gitDir.equals(other.gitDir);
    }

    @Override
    public int hashCode() {
        return workTree.hashCode() * 31 + gitDir.hashCode();
    }

    @Override
    public String toString() {
        return workTree.toString();
    }
}
