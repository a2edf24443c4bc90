/*
 * Provider that takes logger levels from a properties file, read once from the classpath or a URL,
 * and appends enabled lines to a log file. The level of a name is worked out anew on every
 * isEnabled call. The file is opened on the first write and kept open.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Log levels per logger name (longest matching name prefix wins, else key {@code default}) and the log file they go to.
 */
public final class LoggingConfig implements LoggerFactory.Provider {

    private final Properties levels;
    private final Path logFile;
    /**
     * Set on the first log call and reused; only touched inside the synchronized log method.
     */
    private PrintStream out;

    private LoggingConfig(@NotNull Properties levels, @NotNull Path logFile) {
        this.levels = levels;
        this.logFile = logFile;
    }

    @NotNull
    public static LoggingConfig load(@NotNull String resource, @NotNull Path logFile) {
        final Properties levels = new Properties();
        try (InputStream in = LoggingConfig.class.getResourceAsStream(resource)) {
            // A missing resource leaves the levels empty, so every name falls back to default,
            // which is then unset and gives INFO.
            if (in != null) {
                levels.load(in);
            }
        } catch (IOException e) {
            // A read error is printed to stderr and the config is still built.
            System.err.println("Could not read " + resource + ": " + e.getMessage());
        }
        return new LoggingConfig(levels, logFile);
    }

    @NotNull
    public static LoggingConfig load(@NotNull URL configFile, @NotNull Path logFile) {
        final Properties levels = new Properties();
        try (InputStream in = configFile.openStream()) {
            levels.load(in);
        } catch (IOException e) {
            System.err.println("Could not read " + configFile + ": " + e.getMessage());
        }
        return new LoggingConfig(levels, logFile);
    }

    @NotNull
    public Path getLogFile() {
        return logFile;
    }

    @Override
    public boolean isEnabled(@NotNull String name, @NotNull Logger.Level level) {
        // Example: for a.b.c the keys a.b.c, a.b and a are tried in turn, then default; a value
        // that is no level name counts as INFO.
        String prefix = name;
        while (true) {
            final String value = levels.getProperty(prefix);
            if (value != null) {
                return level.compareTo(LoggerFactory.parseLevel(value)) >= 0;
            }
            final int dot = prefix.lastIndexOf('.');
            if (dot < 0) {
                return level.compareTo(LoggerFactory.parseLevel(levels.getProperty("default"))) >= 0;
            }
            prefix = prefix.substring(0, dot);
        }
    }

    @Override
    public synchronized void log(@NotNull String name, @NotNull Logger.Level level, @Nullable String message, @Nullable Throwable t) {
        // If the file cannot be opened, stderr is used from then on and opening is not tried
        // again.
        if (out == null) {
            try {
                out = new PrintStream(Files.newOutputStream(logFile, StandardOpenOption.CREATE, StandardOpenOption.APPEND), true, StandardCharsets.UTF_8);
            } catch (IOException e) {
                out = System.err;
            }
        }
        out.println(LoggerFactory.format(name, level, message, t));
    }
}
