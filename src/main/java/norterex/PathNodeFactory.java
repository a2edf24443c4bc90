package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes repository-relative paths from file system paths and derives paths from others.
 */
public final class PathNodeFactory {
    private PathNodeFactory() {
    }

    /** The path of {@code path} (absolute or relative to root) within {@code root}; null if it does not lie in root. */
    @Nullable
    public static FilePath create(@NotNull Path root, @NotNull Path path) {
        final Path base = root.toAbsolutePath().normalize();
        final Path target = (path.isAbsolute() ? path : root.resolve(path)).toAbsolutePath().normalize();
        if (!target.startsWith(base)) {
            return null;
        }
        final List<String> segments = new ArrayList<>();
        for (Path segment : base.relativize(target)) {
            if (!segment.toString().isEmpty()) {
                segments.add(segment.toString());
            }
        }
        return ContextRef.of(String.join("/", segments));
    }

    @Nullable
    public static FilePath relativePath(@NotNull Path root, @NotNull Path path) {
        return create(root, path);
    }

    /** The path of {@code path} within {@code root}; null if it lies outside. */
    @Nullable
    public static FilePath resolveCommonRoot(@NotNull Path root, @NotNull Path path) {
        return create(root, path);
    }

    /** A key for the directory that stays the same however the directory is written. */
    @NotNull
    public static String createId(@NotNull Path root, boolean caseSensitive) {
        final String id = root.toAbsolutePath().normalize().toString().replace('\\', '/');
        return caseSensitive ? id : id.toLowerCase(Locale.ROOT);
    }

    @NotNull
    public static String describe(@NotNull ContextRef path) {
        return path.describe();
    }

    @NotNull
    public static String displayName(@NotNull ContextRef path) {
        return path.displayName();
    }

    /** The deepest path that contains both. */
    @NotNull
    public static FilePath commonAncestor(@NotNull ContextRef a, @NotNull ContextRef b) {
        final String[] segmentsA = a.getSegments();
        final String[] segmentsB = b.getSegments();
        final List<String> common = new ArrayList<>();
        for (int i = 0; i < Math.min(segmentsA.length, segmentsB.length) && segmentsA[i].equals(segmentsB[i]); i++) {
            common.add(segmentsA[i]);
        }
        return ContextRef.of(String.join("/", common));
    }

    /** The root, each parent of the path from the top down and the path itself. */
    @NotNull
    public static List<FilePath> ancestorsOf(@NotNull ContextRef path) {
        final List<FilePath> result = new ArrayList<>();
        FilePath current = ContextRef.ROOT;
        result.add(current);
        for (String segment : path.getSegments()) {
            current = current.child(segment);
            result.add(current);
        }
        return result;
    }

    @NotNull
    public static List<FilePath> expand(@NotNull ContextRef path) {
        return ancestorsOf(path);
    }
}
