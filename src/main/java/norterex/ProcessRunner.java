/*
 * Starts an external process, passes its output and error streams to handlers and feeds its
 * standard input, all on the given executor. The setters configure the run and must be called
 * before run. run applies the environment extensions and then the modifier, discards any stream
 * without a handler, and starts the process. It then polls every 50 ms for cancellation until the
 * process ends, waits for every stream pump, and returns the exit code. Cancellation, interruption
 * and stream failures are reported as ProcessException or its subclass
 * ProcessInterruptedException.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs an external process, feeding its input and handing its output to handlers, until it ends or is cancelled.
 */
public final class ProcessRunner {
    public static final Logger logger = LoggerFactory.getLogger("process");

    @NotNull
    private final List<String> command;
    @NotNull
    private final Executor executor;
    @Nullable
    private Path workingDirectory;
    /**
     * Gets the raw environment map of the ProcessBuilder, which can be changed directly.
     */
    @Nullable
    private Consumer<Map> environmentModifier;
    @Nullable
    private OutputStreamHandler output;
    @Nullable
    private OutputStreamHandler errorOutput;
    @Nullable
    private InputStream input;
    @Nullable
    private ProcessEnvironment processEnvironment;
    @Nullable
    private CancelCheck cancelCheck;

    public ProcessRunner(@NotNull List<String> command, @NotNull Executor executor) {
        // Copied, so later changes to the caller's list do not change the command that is run.
        this.command = new ArrayList<>(command);
        this.executor = executor;
    }

    public void setWorkingDirectory(@Nullable Path workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public void setEnvironmentModifier(@Nullable Consumer<Map> environmentModifier) {
        this.environmentModifier = environmentModifier;
    }

    public void setOutput(@Nullable OutputStreamHandler output) {
        this.output = output;
    }

    public void setOutput(@NotNull OutputStream output) {
        this.output = new OutputWrapper(output);
    }

    public void setErrorOutput(@Nullable OutputStreamHandler errorOutput) {
        this.errorOutput = errorOutput;
    }

    public void setInput(@Nullable InputStream input) {
        this.input = input;
    }

    public void setProcessEnvironment(@Nullable ProcessEnvironment processEnvironment) {
        this.processEnvironment = processEnvironment;
    }

    public void setCancelCheck(@Nullable CancelCheck cancelCheck) {
        this.cancelCheck = cancelCheck;
    }

    /** Runs the process and returns its exit code. */
    public int run() throws ProcessException {
        ProcessBuilder builder = new ProcessBuilder(command);
        if (workingDirectory != null) {
            builder.directory(workingDirectory.toFile());
        }
        // Extensions are applied first, so the environment modifier can override or remove what
        // they set.
        Map<String, String> env = builder.environment();
        if (processEnvironment != null) {
            processEnvironment.applyEnvironment(env);
        }
        if (environmentModifier != null) {
            environmentModifier.accept(env);
        }
        // With no handler the output goes nowhere instead of into a pipe that nobody reads, so the
        // process cannot block on a full pipe.
        if (output == null) {
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        }
        if (errorOutput == null) {
            builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        }
        // the console's input has no end while the process runs: the process reads it itself
        final boolean consoleInput = input == System.in;
        if (consoleInput) {
            builder.redirectInput(ProcessBuilder.Redirect.INHERIT);
        }
        // Handlers are started before the process, so they are ready before any output arrives.
        if (output != null) {
            output.start();
        }
        if (errorOutput != null) {
            errorOutput.start();
        }

        Process process;
        try {
            process = builder.start();
        } catch (IOException e) {
            throw new ProcessException("Failed to start " + command, e);
        }
        logger.debug("Started " + command + " in " + workingDirectory);

        // Each pump reads one stream on the executor and closes it when done.
        List<CompletableFuture<Void>> pumps = new ArrayList<>();
        if (output != null) {
            pumps.add(pump(output, process.getInputStream()));
        }
        if (errorOutput != null) {
            pumps.add(pump(errorOutput, process.getErrorStream()));
        }
        // Runs even when input is null: feedInput then closes stdin at once, so the process sees
        // end of input instead of waiting.
        if (!consoleInput) {
            pumps.add(CompletableFuture.runAsync(() -> feedInput(process.getOutputStream()), executor));
        }

        try {
            // Waiting in 50 ms steps makes the cancel check run at least that often while the
            // process runs.
            while (!process.waitFor(50, TimeUnit.MILLISECONDS)) {
                if (cancelCheck != null && cancelCheck.isCancelled()) {
                    // Descendants are looked up and destroyed while the process still exists, then
                    // the process itself; the pumps are not awaited on this path.
                    process.descendants().forEach(ProcessHandle::destroy);
                    process.destroy();
                    throw new ProcessInterruptedException("Cancelled " + command);
                }
            }
            // The exit code is returned only once every stream has been fully handled; a pump's
            // failure comes back as ExecutionException and is rethrown with its cause.
            for (CompletableFuture<Void> pump : pumps) {
                pump.get();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that waitFor or get cleared, so callers further up can
            // still see the interruption.
            process.destroy();
            Thread.currentThread().interrupt();
            throw new ProcessInterruptedException("Interrupted while waiting for " + command);
        } catch (ExecutionException e) {
            throw new ProcessException("Failed to transfer the streams of " + command, e.getCause());
        }
        return process.exitValue();
    }

    private CompletableFuture<Void> pump(@NotNull OutputStreamHandler handler, @NotNull InputStream stream) {
        return CompletableFuture.runAsync(() -> {
            try (stream) {
                handler.handle(stream);
            } catch (IOException e) {
                // The unchecked wrapper fails the future, and run's get call reports it as
                // ExecutionException.
                throw new ProcessException("Failed to read output", e);
            }
        }, executor);
    }

    private void feedInput(@NotNull OutputStream stdin) {
        try (stdin) {
            if (input != null) {
                // Copies the whole input into the process and blocks until the input ends or the
                // process stops reading.
                input.transferTo(stdin);
            }
        } catch (IOException e) {
            // the process may end without reading all of its input
            logger.debug("Input not fully written: " + e.getMessage());
        }
    }
}
