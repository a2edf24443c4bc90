package norterex;

import java.net.URL;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the logger provider that writes to a log file with the levels of a logger configuration.
 */
public final class FileLoggerProvider {
    private FileLoggerProvider() {
    }

    @NotNull
    public static LoggerFactory.Provider create(@NotNull URL configFile, @NotNull Path logFile) {
        return LoggingConfig.load(configFile, logFile);
    }
}
