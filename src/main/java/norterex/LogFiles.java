/*
 * Names where a log file lives: its absolute parent directory, the absolute file path when it has
 * no parent, or a fixed phrase for null.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

public final class LogFiles {
    private LogFiles() {
    }

    /**
     * Describes where the user finds the given log file.
     */
    public static String describe(@Nullable Path logFile) {
        if (logFile == null) {
            return "the settings directory";
        }
        final Path dir = logFile.toAbsolutePath().getParent();
        return dir != null ? dir.toString() : logFile.toAbsolutePath().toString();
    }
}
