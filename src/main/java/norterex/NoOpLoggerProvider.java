/*
 * Logging provider that reports every level of every logger as disabled and ignores each message
 * passed to log, including its throwable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Discards all log messages.
 */
public final class NoOpLoggerProvider implements LoggerFactory.Provider {
    @Override
    public boolean isEnabled(@NotNull final String name, @NotNull final Logger.Level level) {
        return false;
    }

    @Override
    public void log(@NotNull final String name, @NotNull final Logger.Level level, @Nullable final String message, @Nullable final Throwable t) {
    }
}
