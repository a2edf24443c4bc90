/*
 * Builds a GitRepository for each repository a command works on. It uses the given GitRepoContext
 * when that context has an environment; otherwise it builds a context for the repository that
 * opens and keeps its own handle. Instances made for background work open repositories at priority
 * 1, others at 0.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens Git repositories for commands, in the foreground or with the lower priority of background work.
 */
public class CommandEnvironment implements PrioritizedEnvironmentFactory, EnvironmentProvider {
    /**
     * Passed by createClientEnvironment when background is set; foreground work uses 0.
     */
    private static final int BACKGROUND_PRIORITY = 1;

    @NotNull
    private final GitRepoContext context;
    private final boolean background;
    @Nullable
    private final UiContext uiContext;

    public CommandEnvironment(@NotNull GitRepoContext context, boolean background, @Nullable UiContext uiContext) {
        this.context = context;
        this.background = background;
        this.uiContext = uiContext;
    }

    /** Runs the commands with the Git session of the application. */
    public CommandEnvironment(@NotNull AppContext context, boolean background, @Nullable UiContext uiContext) {
        // Without a UI context the session is given a supplier that returns null.
        this(context.getSession(false, uiContext != null ? uiContext : () -> null), background, uiContext);
    }

    @NotNull
    @Override
    public GitRepository createClientEnvironment(@NotNull RepoRef repository) {
        // For example, background true gives priority 1 and false gives 0.
        return createPrioritizedClientEnvironment(repository, background ? BACKGROUND_PRIORITY : 0);
    }

    @NotNull
    @Override
    public GitRepository createPrioritizedClientEnvironment(@NotNull RepoRef repo, int priority) {
        // Each call makes a new GitRepository with this object as its environment provider and the
        // default scan options.
        return new GitRepository(repo, forRepository(repo), this, ScanOptions.DEFAULT, priority);
    }

    /** A session of commands outside of repositories opens the repository with the Git configuration of its Git. */
    @NotNull
    private GitRepoContext forRepository(@NotNull RepoRef repo) {
        // A context that has an environment is shared as it is by every repository.
        if (context.getEnvironment() != null) {
            return context;
        }
        final GitClient git = context.getGitExecutable();
        final RepoReader reader = new RepoReader(git.getPath());
        // A one-element array lets the location and the opener lambda share the handle; it stays
        // null until the opener has run, so getRepository must not be called before the repository
        // is opened.
        final PooledRepository[] handle = new PooledRepository[1];
        final RepoLocation location = new RepoLocation() {
            @NotNull
            @Override
            public Path getPath() {
                return repo.getPath();
            }

            /** The repository of the command's own handle, closed with the command. */
            @NotNull
            @Override
            public Repository2 getRepository() {
                return handle[0].getRepository();
            }

            @NotNull
            @Override
            public Path createTempFile(@NotNull String prefix, @Nullable String suffix) throws IOException {
                // Temporary files go to the default temporary directory, not into the repository.
                return Files.createTempFile(prefix, suffix);
            }
        };
        // The opener reads the repository with the client's Git path and stores the handle for
        // getRepository.
        return new GitRepoContext(git, location, (path, checker) -> handle[0] = reader.open(path, checker));
    }

    @NotNull
    public GitRepoContext createClientEnvironmentGlobals() {
        // Returns the context given to the constructor, not the one built per repository.
        return context;
    }

    @Nullable
    public UiContext getUiContext() {
        return uiContext;
    }
}
