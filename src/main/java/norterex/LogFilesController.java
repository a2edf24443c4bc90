package norterex;

import java.util.Set;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps the changes of the working tree window's repositories read: those newly selected, and all open ones when the
 * window asks for it.
 */
final class LogFilesController implements SelectionModel.Listener {
    @NotNull
    private final ChangeSourceProvider changeSourceProvider;
    @NotNull
    private final WorkingTreeFrame frame;

    /**
     * Only the change source provider and the frame are kept from these arguments.
     */
    LogFilesController(@NotNull CommandRegistry commandRegistry, @NotNull ChangeSourceProvider changeSourceProvider, @NotNull RefreshManager refreshManager,
                       @NotNull RepositoryActionHost actionHost, @NotNull ListLoaderFactory loaders, @NotNull CommandEnvironment environment,
                       @NotNull CommandEnvironment backgroundEnvironment, @NotNull WorkingTreeFrame frame, @NotNull ActionManager actionManager,
                       @NotNull ActionGroup notices, @NotNull WorkingTreeFrame owner, @NotNull ProviderController providerController,
                       @NotNull ChangeSources changeSources, @NotNull RepositoryListener repositoryListener, @NotNull RefreshAction refreshAction,
                       @NotNull AppContext appContext, @NotNull UiContext uiContext) {
        this.changeSourceProvider = changeSourceProvider;
        this.frame = frame;
    }

    /**
     * A selection change reads only the repositories just selected. The open ones are left to
     * refresh().
     */
    @Override
    public void selectionChanged(@NotNull Set<FileStatus> selected) {
        changeSourceProvider.refresh(selected);
    }

    /** Reads the changes of all open repositories anew. */
    void refresh() {
        // Takes every repository the frame's selection model holds, whether or not it was just
        // selected.
        changeSourceProvider.refresh(frame.selectionModel.getRepositories());
    }
}
