package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Choices of how the output of a git process is passed on.
 */
public final class IgnoreOption {
    public static final OutputMode DEFAULT = OutputMode.DEFAULT;

    private IgnoreOption() {
    }

    /** The output of a process whose lines the handler parses. */
    @NotNull
    public static OutputMode outputOf(@NotNull LineHandler handler) {
        return handler;
    }

    @NotNull
    public static OutputMode wrap(@NotNull LineHandler handler) {
        return outputOf(handler);
    }

    /** Passes everything but the error lines to {@code mode}. */
    @NotNull
    public static OutputMode ignoringErrors(@NotNull OutputMode mode) {
        return new OutputMode() {
            @Override
            public void showExecutedCommand(@Nullable Path repo, @NotNull List command) {
                mode.showExecutedCommand(repo, command);
            }

            @Override
            public void onOutputLine(@NotNull String line) {
                mode.onOutputLine(line);
            }

            @Override
            public void onMessage(@NotNull String line) {
                mode.onMessage(line);
            }

            @Override
            public void flush() {
                mode.flush();
            }
        };
    }
}
