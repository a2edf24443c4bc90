package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A row of the history of a file: the path the file had in a commit and the row of the commit it came from.
 */
public final class FileHistoryEntry {
    @NotNull
    private final ContextRef path;
    @NotNull
    private final Source source;

    public FileHistoryEntry(@NotNull ContextRef path, @NotNull CommitSource commitSource) {
        this.path = path;
        this.source = new Source(commitSource);
    }

    @NotNull
    public ContextRef getPath() {
        return path;
    }

    @NotNull
    public Source getSource() {
        return source;
    }

    public static final class Source {
        @NotNull
        private final CommitSource commitSource;

        Source(@NotNull CommitSource commitSource) {
            this.commitSource = commitSource;
        }

        @NotNull
        public CommitSource getCommitSource() {
            return commitSource;
        }
    }
}
