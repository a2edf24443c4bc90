package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the file and the commit a row of a file's history stands for.
 */
final class LogEntryResolver {
    private LogEntryResolver() {
    }

    /** The path of the file as {@link FilePath} and the id of the commit. */
    @NotNull
    static BaseInfo<FilePath, ObjectId> resolve(@NotNull FileHistoryEntry entry) {
        final ContextRef path = entry.getPath();
        final FilePath file = path instanceof FilePath filePath ? filePath : ContextRef.of(path.getPathString());
        return new BaseInfo<>(file, entry.getSource().getCommitSource().getCommitId());
    }
}
