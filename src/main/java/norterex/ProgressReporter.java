package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows what a long-running operation is doing.
 */
public interface ProgressReporter {
    ProgressReporter NONE = message -> {
    };
    ProgressReporter DEFAULT = NONE;

    void setText(@NotNull String message);
}
