/*
 * Maps each repository-relative path in the list to the file the repository resolves it to,
 * keeping the order; every element must be a ContextRef or the cast fails.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Turns repository-relative paths into the files they name.
 */
final class ContextPaths {
    private ContextPaths() {
    }

    @NotNull
    static List resolve(@NotNull List paths, @NotNull RepoRef repo) {
        final List result = new ArrayList(paths.size());
        for (Object path : paths) {
            result.add(repo.resolve((ContextRef) path));
        }
        return result;
    }
}
