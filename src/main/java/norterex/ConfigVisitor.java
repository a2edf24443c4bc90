/*
 * Callback that forEachEntry calls once per entry; value, raw line and path may be null.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConfigVisitor {
    void process(@NotNull String section, @Nullable String subsection, @NotNull String key, @Nullable String value, @Nullable String line, @Nullable Path path);
}
