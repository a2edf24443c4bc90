package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the log or the file history of a file or directory of a repository in a window of its own.
 */
public interface FrameOpener {
	void openLogEntry(@NotNull NodeHandle node, @NotNull LogEntryRef filter, @NotNull TaskExecutor executor, @NotNull ExecutionSettings uiSettings);

	void openFileHistory(@NotNull NodeHandle node, @Nullable ObjectId startCommitId, @NotNull TaskExecutor executor, @NotNull ExecutionSettings uiSettings);
}
