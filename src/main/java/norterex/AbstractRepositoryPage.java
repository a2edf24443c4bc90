package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens a view of a repository: runs in the background and leaves what it found to the UI thread of its window.
 */
public abstract class AbstractRepositoryPage implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.ui");

    @NotNull
    private final ExecutionSettings settings;

    protected AbstractRepositoryPage(@NotNull ExecutionSettings settings) {
        this.settings = settings;
    }

    /** Loads what the view needs; the result, if any, is run on the UI thread. */
    @Nullable
    protected abstract Result createView(@NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext uiContext) throws Exception;

    @Override
    public void run() {
        final UiContext uiContext = settings.getUiContext();
        final Result result;
        try {
            result = createView(Progress.NONE, CancelToken.NONE, uiContext);
        } catch (Exception ex) {
            LOG.error("Failed to open the view", ex);
            final String details = ex instanceof GitException gitException ? gitException.getDetails() : null;
            settings.execute(ui -> Dialogs.showError("sgOpenViewFailed", "NorteRex", String.valueOf(ex.getMessage()), details, false, ui));
            return;
        }
        if (result != null) {
            settings.execute(result::handleSuccess);
        }
    }
}
