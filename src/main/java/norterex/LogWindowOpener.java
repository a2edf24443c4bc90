package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the log of a repository showing the selected refs.
 */
public interface LogWindowOpener {
    /**
     * The selection names the refs the opened log shows.
     */
    void open(@NotNull NodeHandle target, @NotNull RefSelection selection, @NotNull RefreshSink refreshSink, @NotNull Object openSink);
}
