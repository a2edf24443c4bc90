package norterex;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Prints each line to the underlying stream as a log line of the given level.
 */
public final class LoggingPrintStream extends PrintStream {
    private final String level;

    public LoggingPrintStream(@NotNull PrintStream out, @NotNull String level) {
        super(out, true, StandardCharsets.UTF_8);
        this.level = level;
    }

    @Override
    public void println(String line) {
        super.println(level + " " + line);
    }
}
