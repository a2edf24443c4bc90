package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens repositories by their directory, with the Git configuration of the given Git executable.
 */
public final class RepoReader extends RepositoryList implements RepoOpener {
    @Nullable private final Path gitExecutable;

    public RepoReader(@Nullable final Path gitExecutable) {
        // The reader starts with an empty repository list and only opens repositories on demand.
        super(List.of());
        this.gitExecutable = gitExecutable;
    }

    /**
     * Opens the repository with the directory as its working tree.
     */
    @NotNull
    public PooledRepository read(@NotNull final Path directory, @NotNull final ReadMode mode) {
        // This opens at once and without an object checker, unlike open; the mode is not
        // consulted.
        return new PooledRepository(Repository2.open(directory, null, GitClient.getRepoConfig(gitExecutable)));
    }

    @Override
    @NotNull
    public PooledRepository open(@NotNull final Path path, @NotNull final ObjectSetChecker checker) {
        // a directory without a repository yet, e.g. one to be initialized, is opened when it is first used
        if (!Files.exists(path.resolve(".git"))) {
            // The supplier defers opening until first use, so a missing .git directory does not
            // fail here.
            return new PooledRepository(() -> Repository2.openWithFilter(path, null, GitClient.getRepoConfig(gitExecutable), checker));
        }
        return new PooledRepository(Repository2.openWithFilter(path, null, GitClient.getRepoConfig(gitExecutable), checker));
    }
}
