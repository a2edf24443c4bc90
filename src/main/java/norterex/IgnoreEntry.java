package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file that holds ignore patterns: where it comes from, the directory of the repository it applies to and its path.
 */
final class IgnoreEntry {
    @NotNull
    private final IgnoreSource source;
    @Nullable
    private final ContextRef ref;
    @Nullable
    private final Path path;

    IgnoreEntry(@NotNull IgnoreSource source, @Nullable ContextRef ref, @Nullable Path path) {
        this.source = source;
        this.ref = ref;
        this.path = path;
    }

    @NotNull
    public IgnoreSource getSource() {
        return source;
    }

    /** The directory a {@link IgnoreSource#LOCAL} file is in, relative to the repository root. */
    @Nullable
    public ContextRef getRef() {
        return ref;
    }

    @Nullable
    public Path getPath() {
        return path;
    }
}
