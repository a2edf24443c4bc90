package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The scope of a working tree together with its Git directory, which may lie inside the working tree or elsewhere.
 */
final class NestedRootScope implements RootScope {
    @NotNull private final Path root;
    @NotNull private final SingleRootScope adminScope;
    @NotNull private final Path adminRoot;

    NestedRootScope(@NotNull Path root, @NotNull Path adminRoot) {
        this.root = root;
        this.adminRoot = adminRoot;
        this.adminScope = new SingleRootScope(adminRoot);
    }

    @Nullable
    @Override
    public Location locate(@NotNull Path file) {
        if (file.startsWith(adminRoot)) {
            return adminScope.locate(file);
        }
        if (!file.startsWith(root) || file.equals(root)) {
            return null;
        }
        // the .git file or directory of the working tree belongs to no worktree content
        return root.relativize(file).getName(0).toString().equals(".git") ? null : Location.WORKTREE;
    }

    @NotNull
    @Override
    public ContextRef relativize(@NotNull Path file) {
        return FilePath.of(root.relativize(file).toString().replace('\\', '/'));
    }
}
