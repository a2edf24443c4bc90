/*
 * Creates loggers and holds the single provider they all write through, which starts as a console
 * provider and can be swapped at any time. It also parses level names and formats the log lines
 * that the console provider and LoggingConfig print.
 */
package norterex;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LoggerFactory {

    /**
     * Decides which messages are written and writes them.
     */
    public interface Provider {
        boolean isEnabled(@NotNull String name, @NotNull Logger.Level level);

        void log(@NotNull String name, @NotNull Logger.Level level, @Nullable String message, @Nullable Throwable t);
    }

    /**
     * Writes to stderr from the level of the system property {@code norterex.log.level} on (default INFO).
     */
    private static final Provider CONSOLE = new Provider() {
        // Read once when the class is initialized, so later changes to the property are ignored; a
        // missing or unknown value gives INFO.
        private final Logger.Level minLevel = parseLevel(System.getProperty("norterex.log.level"));

        @Override
        public boolean isEnabled(@NotNull String name, @NotNull Logger.Level level) {
            return level.compareTo(minLevel) >= 0;
        }

        @Override
        public void log(@NotNull String name, @NotNull Logger.Level level, @Nullable String message, @Nullable Throwable t) {
            System.err.println(format(name, level, message, t));
        }
    };

    /**
     * volatile so a provider set on one thread is seen by loggers on other threads without
     * locking.
     */
    private static volatile Provider provider = CONSOLE;

    private LoggerFactory() {
    }

    @NotNull
    public static Logger getLogger(@NotNull String name) {
        // A new Logger per call; nothing is cached, and two loggers with one name behave the same.
        return new Logger(name);
    }

    @NotNull
    public static Logger create(@NotNull String name) {
        return getLogger(name);
    }

    public static void setProvider(@NotNull Provider newProvider) {
        provider = newProvider;
    }

    @NotNull
    static Provider getProvider() {
        return provider;
    }

    @NotNull
    public static Logger.Level parseLevel(@Nullable String value) {
        // Case and surrounding spaces are ignored, so " warn " gives WARN.
        if (value != null) {
            for (Logger.Level level : Logger.Level.values()) {
                if (level.name().equalsIgnoreCase(value.trim())) {
                    return level;
                }
            }
        }
        return Logger.Level.INFO;
    }

    /**
     * One log line (with the stack trace of {@code t}, if any).
     */
    @NotNull
    public static String format(@NotNull String name, @NotNull Logger.Level level, @Nullable String message, @Nullable Throwable t) {
        final StringBuilder line = new StringBuilder();
        line.append(LocalDateTime.now()).append(' ').append(level).append(' ').append(name).append(": ").append(message);
        if (t != null) {
            final StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            // The stack trace follows on its own lines, with trailing line breaks stripped so
            // println adds no blank line.
            line.append(System.lineSeparator()).append(trace.toString().stripTrailing());
        }
        return line.toString();
    }
}
