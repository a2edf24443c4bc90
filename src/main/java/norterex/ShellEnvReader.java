/*
 * Starts the user's login shell ($SHELL, or /bin/sh when unset or empty) and has it run "env -0".
 * The output is read on the given executor and the NUL-separated NAME=value entries are parsed
 * into a map. read() waits up to the timeout for the process to exit and then again for the reader
 * to finish. It kills the shell on a timeout or an interrupt, and it rejects a nonzero exit code
 * or an empty environment.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the environment variables a login shell of the user sets up, as a Terminal would see them.
 */
public final class ShellEnvReader {
    public static final Logger LOGGER = LoggerFactory.getLogger("norterex.shellEnv");

    /**
     * The timeout applies to each of the two waits in read, so a slow shell can take up to twice
     * this long.
     */
    private static final int TIMEOUT_SECONDS = LicenseSettings.getInt("detect.env.timeoutSeconds", 1, 600, 10);

    private final Executor executor;

    public ShellEnvReader(@NotNull final Executor executor) {
        this.executor = executor;
    }

    @NotNull
    public Map<String, String> read() throws EnvParseException, TimeoutException {
        final String shell = System.getenv("SHELL");
        // "-l" makes the shell load its login profile. "env -0" ends each entry with NUL instead
        // of a newline, so values that contain newlines stay intact.
        final ProcessBuilder builder = new ProcessBuilder(shell != null && !shell.isEmpty() ? shell : "/bin/sh", "-l", "-c", "env -0");
        // Profile scripts may print to stderr. Discarding that output keeps it out of the parsed
        // text and keeps an unread pipe from filling and blocking the shell.
        builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        LOGGER.info("Reading environment with " + builder.command());

        final Process process;
        try {
            process = builder.start();
            // Closing stdin gives EOF to anything in the profile that reads input, so the shell
            // does not wait for it.
            process.getOutputStream().close();
        } catch (final IOException e) {
            throw new EnvParseException("Failed to start the login shell: " + e.getMessage());
        }

        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        final CountDownLatch outputRead = new CountDownLatch(1);
        // The output is drained on another thread. If the pipe filled while this thread only
        // waited for exit, the shell would block on writing and never exit.
        executor.execute(() -> {
            try (InputStream in = process.getInputStream()) {
                in.transferTo(output);
            } catch (final IOException e) {
                LOGGER.warn("Failed to read the output of the login shell", e);
            } finally {
                outputRead.countDown();
            }
        });

        try {
            // The second wait makes sure the output is complete before it is parsed. Because of
            // short-circuiting, the latch is only awaited once the process has exited.
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS) || !outputRead.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new TimeoutException("The login shell did not return within " + TIMEOUT_SECONDS + " seconds.");
            }
        } catch (final InterruptedException e) {
            process.destroyForcibly();
            // Sets the interrupt flag again so that callers further up still see the interrupt.
            Thread.currentThread().interrupt();
            throw new EnvParseException("Interrupted while waiting for the login shell.");
        }
        if (process.exitValue() != 0) {
            throw new EnvParseException("The login shell exited with code " + process.exitValue() + ".");
        }

        return parse(output.toString(StandardCharsets.UTF_8));
    }

    @NotNull
    private static Map<String, String> parse(@NotNull final String text) throws EnvParseException {
        final Map<String, String> env = new HashMap<>();
        // String.split drops trailing empty strings, and the isEmpty check skips empty ones in the
        // middle. For example, "A=1\0B=x=y\0" gives A -> "1" and B -> "x=y", because only the
        // first '=' splits.
        for (final String entry : text.split("\0")) {
            if (entry.isEmpty()) {
                continue;
            }
            final int index = entry.indexOf('=');
            // A negative index means the entry has no '='. Zero means the name is empty, as in
            // "=foo".
            if (index <= 0) {
                throw new EnvParseException("Unexpected line in environment: " + entry);
            }
            env.put(entry.substring(0, index), entry.substring(index + 1));
        }
        if (env.isEmpty()) {
            throw new EnvParseException("The login shell printed no environment.");
        }
        return env;
    }
}
