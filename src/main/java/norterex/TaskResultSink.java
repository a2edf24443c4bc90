package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a background task writes its output and error text.
 */
public interface TaskResultSink {
    OutputMode getOutputMode();

    void writeError(@NotNull String text);

    void write(@NotNull String text);
}
