package norterex;

import java.io.Closeable;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A running file monitor on the admin directory of a repository.
 */
public final class MonitorHandle {
    @NotNull private final Closeable watcher;

    MonitorHandle(@NotNull Closeable watcher) {
        this.watcher = watcher;
    }

    /** Stops the monitor; no more changes are reported afterwards. */
    public void stop() throws IOException {
        watcher.close();
    }
}
