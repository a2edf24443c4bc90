package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the small programs that Git starts and that talk to the running NorteRex over a local port.
 * NorteRex passes their parameters as environment variables (or system properties).
 */
public abstract class SubprocessMain {

    protected SubprocessMain() {
    }

    protected static int getPort() {
        return (int) getLongProperty("norterex_intern_port");
    }

    protected static long getLongProperty(@NotNull String name) {
        final String value = getProperty(name);
        if (value == null) {
            throw new IllegalStateException("Missing " + name + "; this program is to be started by NorteRex only.");
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalStateException("Invalid " + name + ": " + value, e);
        }
    }

    protected static void setProcessName(@NotNull String name) {
        Thread.currentThread().setName(name);
        System.setProperty("norterex.process", name);
        // stdout and stderr belong to Git
        LoggerFactory.setProvider(new NoOpLoggerProvider());
    }

    /**
     * The directory to log the streams to, if NorteRex asked for that.
     */
    @Nullable
    protected static Path getLogDirectory() {
        final String dir = getProperty("norterex_intern_logDir");
        return dir != null && !dir.isEmpty() && Files.isDirectory(Path.of(dir)) ? Path.of(dir) : null;
    }

    @Nullable
    private static String getProperty(@NotNull String name) {
        final String value = System.getenv(name);
        return value != null ? value : System.getProperty(name);
    }
}
