/*
 * Adapts one repository window's controller, action host and view state to the interfaces that
 * actions are given. The getters look up their values through the controller or the host each time
 * they are called, so actions get the current refresher, model and UI context rather than copies
 * taken at construction. The constructor builds two adapters once: an ActionEnvironment and a
 * RepositoryActionHost, and the second hands out the first as its executor. The refresh sinks, the
 * refresher and the view all come from controller.getRepositoryRefresher().
 */
package norterex;

import java.util.List;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * What the actions of a standard window need for the repository it shows: they run on the repository's refresher, open
 * Git on its model and show their dialogs in the window; navigation goes to the repository's graph.
 */
final class RepositoryActionContext implements ActionContext, ActionTarget {
    @NotNull
    private final RepositoryController controller;
    @NotNull
    private final ActionHost host;
    @NotNull
    private final RepositoryViewState context;
    @NotNull
    private final ActionEnvironment environment;
    @NotNull
    private final RepositoryActionHost repoView;

    RepositoryActionContext(@NotNull RepositoryController controller, @NotNull ActionHost host, @NotNull RepositoryViewState context) {
        this.controller = controller;
        this.host = host;
        this.context = context;
        // The same environment object is returned by getEnvironment and by repoView's getExecutor.
        this.environment = new ActionEnvironment() {
            @NotNull
            @Override
            public CompletionCallback getCompletionCallback() {
                return host.getSessionSource();
            }

            @NotNull
            @Override
            public RefreshSink getRefreshSink() {
                return controller.getRepositoryRefresher();
            }

            @NotNull
            @Override
            public UiContext getUiContext() {
                return host.getUiContext();
            }

            @NotNull
            @Override
            public AppContext getAppContext() {
                return host.getAppContext();
            }

            @NotNull
            @Override
            public GitRepository getRepository() {
                // Each call asks the app context to open the repository for the view state's model
                // again; nothing is cached here.
                return host.getAppContext().openRepository(context.getModel(), 0, false, host.getUiContext());
            }
        };
        this.repoView = new RepositoryActionHost() {
            @NotNull
            @Override
            public RefreshSink getRefreshSink() {
                return controller.getRepositoryRefresher();
            }

            @NotNull
            @Override
            public RepositoryModel getRepositoryModel() {
                // The model is read from the controller's current state on each call, not from the
                // view state that getRepository opens.
                return controller.getCurrentState();
            }

            @NotNull
            @Override
            public CompletionCallback getServices() {
                return host.getSessionSource();
            }

            @NotNull
            @Override
            public UiContext getUiContext() {
                return host.getUiContext();
            }

            @NotNull
            @Override
            public Settings getSettings() {
                return host.getAppContext().getSettings();
            }

            @NotNull
            @Override
            public ActionEnvironment getExecutor() {
                return environment;
            }

            @NotNull
            @Override
            public RepositoryActions getRepositoryActions() {
                // Every call builds a new RepositoryActions from the app's repository registry and
                // preferences.
                return new RepositoryActions(host.getAppContext().getRepositoryRegistry(), host.getAppContext().getPreferences(), host.getUiContext());
            }
        };
    }

    @NotNull
    @Override
    public AppContext getAppContext() {
        return host.getAppContext();
    }

    @NotNull
    @Override
    public CompletionCallback getCompletionCallback() {
        return host.getSessionSource();
    }

    @NotNull
    @Override
    public ActionEnvironment getEnvironment() {
        return environment;
    }

    @NotNull
    @Override
    public RefreshSink getRefreshSink() {
        return controller.getRepositoryRefresher();
    }

    @NotNull
    @Override
    public WorktreeContext getRepositoryContext() {
        // The method reference puts off the lookup, so the worktree manager is fetched from the
        // controller only when the context is asked for it.
        return controller::getWorktreeManagerOrNull;
    }

    @NotNull
    @Override
    public RepositoryRefresher getRefresher() {
        return controller.getRepositoryRefresher();
    }

    @NotNull
    @Override
    public Selection getSelection() {
        // Actions always see exactly one selected entry, the view state's file status, and the
        // second list is always empty.
        return new Selection(List.of(context.getFileStatus()), List.of(), false);
    }

    @NotNull
    @Override
    public RefreshSink getView() {
        return controller.getRepositoryRefresher();
    }

    @NotNull
    @Override
    public RepositoryActionHost getRepoView() {
        return repoView;
    }

    @NotNull
    @Override
    public CommitList getCommitList() {
        return new CommitList() {
            @Override
            public int indexOf(@NotNull Object item) {
                // Anything that is not a node gets -1, the same result as a node that has no row
                // in the log.
                return item instanceof NodeHandle node ? indexOfNode(node) : -1;
            }

            @Override
            public int indexOfNode(@NotNull NodeHandle node) {
                // findLogRow yields null for a node without a row, and that null is turned into -1
                // so callers only test for one value.
                final Integer row = controller.findLogRow(node);
                return row != null ? row : -1;
            }
        };
    }

    @NotNull
    @Override
    public CommitNavigator getNavigator() {
        // Navigating to a commit sets the controller's graph filter.
        return controller::setGraphFilter;
    }

    @NotNull
    @Override
    public ActionHost getActionGroup() {
        return host;
    }
}
