/*
 * Builds filesystem paths from slash-separated relative paths and formats paths for messages, as
 * static helpers with no shared state.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PathUtils {
    private PathUtils() {
    }

    /** Resolves a path relative to the working tree with '/' as separator. */
    @NotNull
    public static Path resolve(@NotNull Path base, @NotNull String relativePath) {
        Path result = base;
        // Empty parts are skipped, so "a//b/" and "/a/b" both give base/a/b, and an empty
        // relativePath returns base unchanged.
        for (String part : relativePath.split("/")) {
            if (!part.isEmpty()) {
                result = result.resolve(part);
            }
        }
        return result;
    }

    @NotNull
    public static String describe(@Nullable Path path) {
        return path != null ? "'" + path.toAbsolutePath() + "'" : "<unknown>";
    }
}
