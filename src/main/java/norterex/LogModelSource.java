package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the repository model the log shows.
 */
public interface LogModelSource {
    /**
     * @param create whether to load the model if it is not loaded yet
     */
    @Nullable
    Model getModel(boolean create);

    /**
     * The model of the repository the log is open for.
     */
    @NotNull
    Model getHandle();
}
