/*
 * Classifies files below a single Git directory. The root itself, paths outside it and anything
 * under objects or lfs give null. Top-level names listed in COMMON_FILES count as common, and
 * everything else as local.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The scope of a Git directory watched on its own, without its working tree.
 */
final class SingleRootScope implements RootScope {
    private static final Set<String> COMMON_FILES = Set.of("refs", "packed-refs", "reftable", "config", "logs", "shallow", "info");

    @NotNull private final Path root;

    SingleRootScope(@NotNull Path root) {
        this.root = root;
    }

    @Nullable
    @Override
    public Location locate(@NotNull Path file) {
        // Path.startsWith compares whole name components, so /r/.git2/x does not count as inside
        // /r/.git.
        if (!file.startsWith(root) || file.equals(root)) {
            return null;
        }
        // Only the first component below the root decides. root/refs/heads/main gives "refs" and
        // so COMMON, while root/HEAD gives LOCAL.
        final String first = root.relativize(file).getName(0).toString();
        if (first.equals("objects") || first.equals("lfs")) {
            return null;
        }
        return COMMON_FILES.contains(first) ? Location.COMMON : Location.LOCAL;
    }

    @NotNull
    @Override
    public ContextRef relativize(@NotNull Path file) {
        return FilePath.of(root.relativize(file).toString());
    }
}
