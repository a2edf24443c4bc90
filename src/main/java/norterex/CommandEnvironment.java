package norterex;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens Git repositories for commands, in the foreground or with the lower priority of background work.
 */
public class CommandEnvironment implements PrioritizedEnvironmentFactory, EnvironmentProvider {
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
        this(context.getSession(false, uiContext != null ? uiContext : () -> null), background, uiContext);
    }

    @NotNull
    @Override
    public GitRepository createClientEnvironment(@NotNull RepoRef repository) {
        return createPrioritizedClientEnvironment(repository, background ? BACKGROUND_PRIORITY : 0);
    }

    @NotNull
    @Override
    public GitRepository createPrioritizedClientEnvironment(@NotNull RepoRef repo, int priority) {
        return new GitRepository(repo, context, this, ScanOptions.DEFAULT, priority);
    }

    @NotNull
    public GitRepoContext createClientEnvironmentGlobals() {
        return context;
    }

    @Nullable
    public UiContext getUiContext() {
        return uiContext;
    }
}
