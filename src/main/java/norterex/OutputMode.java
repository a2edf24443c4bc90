package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives what a Git command prints: the command line, its output and error lines and further messages.
 */
public interface OutputMode extends Charsets {
    /** Drops all output. */
    OutputMode NONE = new OutputMode() {
        @Override
        public void showExecutedCommand(@Nullable Path repo, @NotNull List command) {
        }
    };
    OutputMode QUIET = NONE;
    OutputMode SILENT = NONE;

    /** Writes the output to the debug log. */
    OutputMode STANDARD = new OutputMode() {
        private final Logger log = LoggerFactory.getLogger("norterex.git.output");

        @Override
        public void showExecutedCommand(@Nullable Path repo, @NotNull List command) {
            log.debug((repo != null ? repo + "> " : "") + String.join(" ", (List<String>) command.stream().map(String::valueOf).toList()));
        }

        @Override
        public void onOutputLine(@NotNull String line) {
            log.debug(line);
        }

        @Override
        public void onErrorLine(@NotNull String line) {
            log.debug(line);
        }

        @Override
        public void onMessage(@NotNull String line) {
            log.debug(line);
        }
    };
    OutputMode DEFAULT = STANDARD;
    OutputMode NORMAL = STANDARD;
    OutputMode CAPTURE = STANDARD;

    void showExecutedCommand(@Nullable Path repo, @NotNull List command);

    default void onOutputLine(@NotNull String line) {
        printOutput(line);
    }

    default void onErrorLine(@NotNull String line) {
        printGitMessage(line);
    }

    /** A line the command wrote to its standard output. */
    default void printOutput(@NotNull String line) {
    }

    /** A line the command wrote to its error output: Git's progress, warnings and errors. */
    default void printGitMessage(@NotNull String line) {
    }

    default void onMessage(@NotNull String line) {
    }

    default void showOutput(@NotNull String text) {
        onOutputLine(text);
    }

    default void handleErrorLine(@NotNull String line) {
        onErrorLine(line);
    }

    default void handleError(@NotNull String text) {
        onMessage(text);
    }

    default void info(@NotNull String text) {
        onMessage(text);
    }

    default void write(@NotNull String text) {
        onMessage(text);
    }

    default void warn(@NotNull String text) {
        onMessage(text);
    }

    /**
     * Called when the command has finished; writes what has been buffered.
     */
    default void flush() {
        flushOutput();
    }

    default void flushOutput() {
    }

    /** Called when the output of the command is done with, e.g. to drop it. */
    default void finishOutput() {
    }

    /** Called when no further output follows. */
    default void endOutput() {
    }
}
