/*
 * Turns a window's repositories into a SelectionInfo by path, collecting each repository's path in
 * iteration order along with the path of the selected one.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SelectionFactory {
    private SelectionFactory() {
    }

    @NotNull
    public static SelectionInfo create(@NotNull WindowType type, @NotNull Collection<FileStatus> repositories, @Nullable FileStatus selected) {
        final List<Path> paths = new ArrayList<>();
        for (FileStatus repository : repositories) {
            paths.add(repository.getPath());
        }
        // No selection leaves the selected path null; SelectionInfo drops duplicate paths.
        return new SelectionInfo(type, paths, selected != null ? selected.getPath() : null);
    }
}
