package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the repository list up to date with the repositories that are opened, e.g. from the command line of another
 * process.
 */
public final class RepoWiring {
    private RepoWiring() {
    }

    public static void install(@NotNull final RepositoryRegistry repositoryRegistry, @NotNull final RepoServices repoServices) {
        repoServices.addOpenListener(request -> {
            final String path = request.getPath();
            if (request.getMode() != StartMode.wt || path == null) {
                return;
            }
            final Path directory = NioFiles.parsePath(path);
            // a directory that is no repository yet is added once it was initialized
            final Path workingTree = directory != null && Files.isDirectory(directory) ? Repository2.findWorkingTree(directory, GitClient.getRepoConfig(null)) : null;
            if (workingTree != null) {
                repositoryRegistry.addRepository(workingTree);
            }
        });
    }
}
