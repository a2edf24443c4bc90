/*
 * Supplies the actions of a working tree window with what they need: the window's task queue, the
 * UI context, the settings, and the repository selected in the window. Most getters hand back
 * objects fixed at construction, but the repository model, the executor and the repository actions
 * are built anew on each call. Anything that needs the selected repository looks it up at that
 * moment and fails with an IllegalStateException when none is selected.
 */
package norterex;

import java.nio.file.Path;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * Hosts the actions of a working tree window: they run on the window's queue and work on its selected repository.
 */
public final class WorkingTreeActionHost implements RepositoryActionHost {
    @NotNull
    private final AppContext appContext;
    @NotNull
    private final ListLoaderFactory loaders;
    @NotNull
    private final CommandEnvironment environment;
    @NotNull
    private final UiContext uiContext;
    @NotNull
    private final CompletionCallback services;

    /** The host of a working tree window's actions; {@code loaders} is the window's task queue. */
    @NotNull
    public static WorkingTreeActionHost create(@NotNull AppContext appContext, @NotNull RefreshSink loaders, @NotNull CommandEnvironment environment,
                                               @NotNull UiContext uiContext) {
        // The sink must be a ListLoaderFactory, since the selection is later read through its
        // owner; otherwise this cast throws a ClassCastException.
        return new WorkingTreeActionHost(appContext, (ListLoaderFactory) loaders, environment, uiContext);
    }

    private WorkingTreeActionHost(@NotNull AppContext appContext, @NotNull ListLoaderFactory loaders, @NotNull CommandEnvironment environment,
                          @NotNull UiContext uiContext) {
        this.appContext = appContext;
        this.loaders = loaders;
        this.environment = environment;
        this.uiContext = uiContext;
        // One callback serves for the host's lifetime; it hands out sessions and licence info from
        // the application context, passing this window's UI context whenever a session is asked
        // for.
        this.services = new CompletionCallback() {
            @NotNull
            @Override
            public UiContext getProjectConfig() {
                return uiContext;
            }

            @NotNull
            @Override
            public GitRepoContext getSession(boolean forceNew) {
                return appContext.getSession(forceNew, uiContext);
            }

            @NotNull
            @Override
            public LicenseInfo getState() {
                return appContext.getLicenseInfo();
            }
        };
    }

    @NotNull
    @Override
    public RefreshSink getRefreshSink() {
        return loaders;
    }

    /** The model of the repository selected in the window. */
    @NotNull
    @Override
    public RepositoryModel getRepositoryModel() {
        final Path path = getSelectedRepository().getPath();
        final ModelOptions options = new ModelOptions() {
        };
        // Each call creates a fresh model for the path selected now, with default options; the
        // path supplier keeps giving that same path even if the selection changes later.
        return RepositoryModel.withRepository(RepositoryModel.create(path, options), () -> path, options);
    }

    @NotNull
    @Override
    public CompletionCallback getServices() {
        return services;
    }

    @NotNull
    @Override
    public UiContext getUiContext() {
        return uiContext;
    }

    @NotNull
    @Override
    public Settings getSettings() {
        return appContext.getSettings();
    }

    @NotNull
    @Override
    public ActionEnvironment getExecutor() {
        // A new environment per call, sharing the host's callback, queue and contexts.
        return new ActionEnvironment() {
            @NotNull
            @Override
            public CompletionCallback getCompletionCallback() {
                return services;
            }

            @NotNull
            @Override
            public RefreshSink getRefreshSink() {
                return loaders;
            }

            @NotNull
            @Override
            public UiContext getUiContext() {
                return uiContext;
            }

            @NotNull
            @Override
            public AppContext getAppContext() {
                return appContext;
            }

            @NotNull
            @Override
            public GitRepository getRepository() {
                // The bound method reference evaluates getSelectedRepository() right here, when
                // getRepository is called, so the path is tied to that repository and the
                // exception is thrown at this point if none is selected.
                return environment.createClientEnvironment(getSelectedRepository()::getPath);
            }
        };
    }

    @NotNull
    @Override
    public RepositoryActions getRepositoryActions() {
        return new RepositoryActions(appContext.getRepositoryRegistry(), appContext.getPreferences(), uiContext);
    }

    @NotNull
    private FileStatus getSelectedRepository() {
        // Reads the selection through the queue's owner each time; null there means no repository
        // is selected.
        final FileStatus repository = loaders.owner.selectionProvider.getSelectedRepository();
        if (repository == null) {
            throw new IllegalStateException("No repository is selected");
        }
        return repository;
    }
}
