package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Is told of a changed path below the admin directory of a monitored repository root.
 */
public interface AdminChangeListener {
    void changed(@NotNull Path root, @NotNull Path adminDir, @NotNull Path path);
}
