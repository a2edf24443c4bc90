package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loggers by name, and the per-path trace of the status scan.
 */
public final class Logging {
    private static final Logger PATH_LOG = LoggerFactory.getLogger("norterex.status.path");

    private Logging() {
    }

    @NotNull
    public static Logger get(@NotNull String name) {
        return LoggerFactory.getLogger(name);
    }

    /**
     * Logs a debug message about the path; the message is only built when debug logging is on.
     */
    public static void log(@Nullable Object path, @NotNull Supplier<String> message) {
        if (PATH_LOG.isDebugEnabled()) {
            PATH_LOG.debug(path + ": " + message.get());
        }
    }

    /**
     * The state of the index entry against HEAD; an entry that was not compared with HEAD counts as unchanged.
     */
    @NotNull
    public static SubmoduleState getState(@NotNull StatusEntry entry) {
        final StatusCode status = entry.getStatus();
        if (status == null) {
            return SubmoduleState.UNCHANGED;
        }
        return switch (status) {
            case ADDED -> SubmoduleState.ADDED;
            case REMOVED -> SubmoduleState.REMOVED;
            case MODIFIED, RENAMED -> isTypeChanged(entry) ? SubmoduleState.TYPE_CHANGED : SubmoduleState.modified;
            case CONFLICTED, UNMERGED -> SubmoduleState.CONFLICTED;
            default -> SubmoduleState.UNCHANGED;
        };
    }

    // a file that became a symbolic link or submodule, or the other way round
    private static boolean isTypeChanged(@NotNull StatusEntry entry) {
        final EntryInfo info = entry.getInfo();
        final GitlinkInfo head = entry.getGitlink();
        return info != null && head != null && withoutExecutable(info.getType()) != withoutExecutable(head.getMode());
    }

    @Nullable
    private static ObjectType withoutExecutable(@Nullable ObjectType type) {
        return type == ObjectType.EXECUTABLE_FILE ? ObjectType.REGULAR_FILE : type;
    }

    /**
     * Logs a trace message about the path; the message is only built when trace logging is on.
     */
    public static void trace(@Nullable Object path, @NotNull Supplier<String> message) {
        if (PATH_LOG.isTraceEnabled()) {
            PATH_LOG.trace(path + ": " + message.get());
        }
    }
}
