package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A background task that loads something for a window; a cancelled load leaves nothing to do.
 */
public abstract class AbstractLoadTask implements ProgressJob {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.task.load");

    @NotNull
    private final Object owner;

    protected AbstractLoadTask(@NotNull Object owner) {
        this.owner = owner;
    }

    /** The window the task loads for. */
    @NotNull
    public Object getOwner() {
        return owner;
    }

    @Nullable
    protected abstract Result load(@NotNull Progress progress, @NotNull CancelToken cancelToken) throws CancelledException;

    @Nullable
    @Override
    public final Result run(@NotNull Progress progress, @NotNull CancelToken cancelToken) {
        try {
            // Only cancellation is caught; any other exception propagates to the caller.
            return load(progress, cancelToken);
        } catch (CancelledException e) {
            LOG.debug("Loading for " + owner + " cancelled.");
            // A cancelled load gives a null result.
            return null;
        }
    }
}
