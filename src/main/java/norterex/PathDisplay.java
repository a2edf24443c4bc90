/*
 * Both methods return PathFormatter.display text, which is the absolute, normalized path.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class PathDisplay {
    private PathDisplay() {
    }

    @NotNull
    public static String format(@NotNull Path path) {
        return PathFormatter.display(path);
    }

    @NotNull
    public static String toDisplayString(@NotNull Path path) {
        return PathFormatter.display(path);
    }
}
