package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles the output of a Git command line by line and passes it on to another {@link OutputMode};
 * remembers the fatal error the command reported.
 */
public abstract class LineHandler implements OutputMode {
    protected static final Logger LOG = LoggerFactory.getLogger("norterex.git.output");

    private final OutputMode output;
    @Nullable
    private String statusText;
    private boolean aborted;

    protected LineHandler(@NotNull OutputMode output) {
        this.output = output;
    }

    @Override
    public void showExecutedCommand(@Nullable Path repo, @NotNull List command) {
        output.showExecutedCommand(repo, command);
    }

    @Override
    public final void onOutputLine(@NotNull String line) {
        parseLine(line);
    }

    /**
     * Handles one line of standard output; passes it on by default.
     */
    public void parseLine(@NotNull String line) {
        output.onOutputLine(line);
    }

    @Override
    public void onErrorLine(@NotNull String line) {
        output.onErrorLine(line);
    }

    @Override
    public void onMessage(@NotNull String line) {
        output.onMessage(line);
    }

    @Override
    public void flush() {
        output.flush();
    }

    protected void echoLine(@NotNull String line) {
        output.onMessage(line);
    }

    /**
     * Records the message of a failure the command reported; the first one is the status text.
     */
    protected void fatal(@NotNull String message) {
        if (statusText == null) {
            statusText = message;
        }
    }

    protected void abort() {
        aborted = true;
    }

    @Nullable
    public String getStatusText() {
        return statusText;
    }

    /** The message of the failure the command reported, if any. */
    @Nullable
    public String getMessage() {
        return statusText;
    }

    @NotNull
    public String describeExitCode(int exitCode) {
        final String message = getMessage();
        return message != null && !message.isEmpty() ? message : "Git command failed with exit code " + exitCode + ".";
    }
}
