/*
 * Pairs a test of whether a path applies with an action on that path.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface PathHandler {
    boolean matches(@NotNull Path path);

    void process(@NotNull Path path);
}
