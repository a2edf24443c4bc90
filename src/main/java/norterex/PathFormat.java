/*
 * A static shortcut to PathFormatter.display, giving the absolute normalized text.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class PathFormat {
    private PathFormat() {
    }

    @NotNull
    public static String format(@NotNull Path path) {
        return PathFormatter.display(path);
    }
}
