package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Sorts changed files by what they mean for the repositories of the refresh roots.
 */
final class RefreshScopes {
    private RefreshScopes() {
    }

    /**
     * Sorts the changed files that a paused root recorded: each changed path of the working tree is refreshed with its
     * content.
     */
    @NotNull
    static RefreshResult scan(@NotNull Collection paths, @NotNull RootScope scope) {
        final RefreshResult result = scan(paths, scope, false);
        final Set<RefreshEvent> events = new HashSet<>();
        for (RefreshEvent event : result.getPaths(true, false)) {
            events.add(new RefreshEvent(event.getPath(), AccessMode.RECURSIVE));
        }
        return new RefreshResult(result.hasLocalChanges(), result.hasCommonChanges(), events);
    }

    /**
     * @param paths          the changed files
     * @param dirsRecursive  whether changed directories of the working tree are to be refreshed with their content
     */
    @NotNull
    static RefreshResult scan(@NotNull Collection paths, @NotNull RootScope scope, boolean dirsRecursive) {
        boolean local = false;
        boolean common = false;
        final Set<RefreshEvent> events = new HashSet<>();
        for (Object object : paths) {
            // a marker of the repository's callers: a path of the working tree with how far to refresh it
            if (object instanceof Pair<?, ?> marker) {
                events.add(new RefreshEvent((ContextRef) marker.first, (AccessMode) marker.second));
                continue;
            }
            final Path file = (Path) object;
            final RootScope.Location location = scope.locate(file);
            if (location == RootScope.Location.LOCAL) {
                local = true;
            }
            else if (location == RootScope.Location.COMMON) {
                common = true;
            }
            else if (location == RootScope.Location.WORKTREE) {
                final boolean recursive = dirsRecursive && Files.isDirectory(file);
                events.add(new RefreshEvent(scope.relativize(file), recursive ? AccessMode.RECURSIVE : AccessMode.DEFAULT));
            }
        }
        return new RefreshResult(local, common, events);
    }

    /**
     * Has the controllers whose root is the path or lies within it refresh now.
     */
    static void dispatch(@NotNull Path path, @NotNull FileRefresher[] controllers) {
        for (FileRefresher controller : controllers) {
            if (controller.getRoot().startsWith(path)) {
                controller.refreshNow();
            }
        }
    }
}
