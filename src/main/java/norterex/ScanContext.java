package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a status scan of a working tree works with: the repository, the Git executable and the scan options.
 */
public final class ScanContext {
    @NotNull
    private final PooledRepository repository;
    @NotNull
    private final GitClient gitClient;
    @NotNull
    private final ScanOptions options;

    public ScanContext(@NotNull PooledRepository repository, @NotNull GitClient gitClient, @NotNull ScanOptions options) {
        this.repository = repository;
        this.gitClient = gitClient;
        this.options = options;
    }

    @NotNull
    public PooledRepository getRepository() {
        return repository;
    }

    @NotNull
    public GitClient getGitClient() {
        return gitClient;
    }

    @NotNull
    public ScanOptions getOptions() {
        return options;
    }

    /** Reads the index of the repository with the commit HEAD points to; empty before anything was added, null for a bare repository. */
    @Nullable
    public IndexFile getIndex() throws IOException {
        final Repository2 repo = repository.getRepository();
        // A bare repository has no index or worktree to scan.
        if (repo.isBare()) {
            return null;
        }
        // Every call reads the index file again and resolves HEAD anew; nothing is cached.
        return IndexFile.read(repo.getIndexFile(), repository.getIdFactory(), repo.resolveHeadRef(), false);
    }
}
