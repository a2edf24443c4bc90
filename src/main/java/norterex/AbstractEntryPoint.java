package norterex;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the small programs that Git starts and that pass their question on to the running application.
 */
public abstract class AbstractEntryPoint {
    private static String scope = "norterex-git";

    protected AbstractEntryPoint() {
    }

    /**
     * Sets up logging (to a file when requested here or by the application through the environment).
     *
     * @return the id of the remote Git works on, if the application passed one
     */
    @Nullable
    protected static String initialize(boolean logging) {
        if (logging || "true".equals(System.getenv("NORTEREX_INJECTOR_LOGGING"))) {
            LoggerFactory.setProvider(new LoggerFactory.Provider() {
                @Override
                public boolean isEnabled(@NotNull String name, @NotNull Logger.Level level) {
                    return true;
                }

                @Override
                public void log(@NotNull String name, @NotNull Logger.Level level, @Nullable String message, @Nullable Throwable t) {
                    final Path file = Paths.get(System.getProperty("java.io.tmpdir"), scope + ".log");
                    try (PrintWriter writer = new PrintWriter(Files.newBufferedWriter(file, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND))) {
                        writer.println(LoggerFactory.format(name, level, message, t));
                    } catch (IOException ignored) {
                    }
                }
            });
        } else {
            // stdout and stderr belong to Git
            LoggerFactory.setProvider(new LoggerFactory.Provider() {
                @Override
                public boolean isEnabled(@NotNull String name, @NotNull Logger.Level level) {
                    return false;
                }

                @Override
                public void log(@NotNull String name, @NotNull Logger.Level level, @Nullable String message, @Nullable Throwable t) {
                }
            });
        }
        return System.getenv("norterex_intern_remoteId");
    }

    protected static void setScope(@NotNull String name) {
        scope = name;
        Thread.currentThread().setName(name);
    }

    /**
     * @return the port on which the running application listens, as passed through the environment
     */
    protected static int getMainPort() throws IOException {
        final String value = System.getenv(ScriptEnvironmentExtension.PORT_ENV);
        if (value == null) {
            throw new IOException("The port of NorteRex is not set (" + ScriptEnvironmentExtension.PORT_ENV + ")");
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new IOException("Invalid port of NorteRex: " + value, e);
        }
    }

    /**
     * @return the number passed in the environment variable (or system property) of that name
     */
    protected static long readLongProperty(@NotNull String name) throws IOException {
        String value = System.getProperty(name);
        if (value == null) {
            value = System.getenv(name);
        }
        if (value == null) {
            throw new IOException(name + " is not set");
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new IOException("Invalid value of " + name + ": " + value, e);
        }
    }
}
