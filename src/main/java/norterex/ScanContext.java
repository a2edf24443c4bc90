package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a status scan of a working tree works with: the repository, the Git executable and the scan options.
 */
public final class ScanContext {
    @NotNull
    private final Repository3 repository;
    @NotNull
    private final GitClient gitClient;
    @NotNull
    private final ScanOptions options;

    public ScanContext(@NotNull Repository3 repository, @NotNull GitClient gitClient, @NotNull ScanOptions options) {
        this.repository = repository;
        this.gitClient = gitClient;
        this.options = options;
    }

    @NotNull
    public Repository3 getRepository() {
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

    /** Reads the index of the repository; null if it has none yet. */
    @Nullable
    public RefDatabase2 getIndex() throws IOException {
        final Path indexFile = repository.getRepository().getIndexFile();
        if (!Files.isRegularFile(indexFile)) {
            return null;
        }
        return RefDatabase2.read(indexFile, repository.getIdFactory(), null, false);
    }
}
