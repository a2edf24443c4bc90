/*
 * Handles commands sent by other processes. The arguments are first turned into paths, with empty
 * or unparsable ones dropped. "open-file" hands the first path to the file handler and "add-tool"
 * hands all paths to the tool launcher, both on the UI thread, while "refresh" calls the refresh
 * trigger for each path on the calling thread. handle returns true once a known command is
 * dispatched, and false for an unknown command or an open-file with no usable path.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Carries out the file commands of other processes: opening a file, adding diff/merge tools and refreshing
 * after files have changed.
 */
public final class FileListener implements ListenerHub.Listener {
    private final RepositoryCache repositoryCache;
    private final Consumer<Path> fileHandler;
    private final Consumer<List<Path>> toolLauncher;
    private final Consumer<Path> refreshTrigger;
    private final UiContext uiContext;

    public FileListener(@NotNull RepositoryCache repositoryCache, @NotNull Consumer<Path> fileHandler, @NotNull Consumer<List<Path>> toolLauncher,
                        @NotNull Consumer<Path> refreshTrigger, @NotNull UiContext uiContext) {
        this.repositoryCache = repositoryCache;
        this.fileHandler = fileHandler;
        this.toolLauncher = toolLauncher;
        this.refreshTrigger = refreshTrigger;
        this.uiContext = uiContext;
    }

    @Override
    public boolean handle(@NotNull String command, @NotNull List<String> arguments) {
        final List<Path> paths = toPaths(arguments);
        switch (command) {
            case "open-file" -> {
                // An open-file without any usable path is reported as not handled.
                if (paths.isEmpty()) {
                    return false;
                }
                // Only the first path is opened; any further paths are ignored.
                UiThread.asyncExec(() -> fileHandler.accept(paths.getFirst()));
            }
            // add-tool is dispatched even when the path list is empty.
            case "add-tool" -> UiThread.asyncExec(() -> toolLauncher.accept(paths));
            // Refreshes run synchronously, one per path, in argument order.
            case "refresh" -> paths.forEach(refreshTrigger);
            default -> {
                return false;
            }
        }
        return true;
    }

    @NotNull
    private static List<Path> toPaths(@NotNull List<String> arguments) {
        final List<Path> paths = new ArrayList<>();
        for (String argument : arguments) {
            final Path path = parse(argument);
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    @Nullable
    private static Path parse(@NotNull String argument) {
        // Empty arguments are dropped before unquoting; a null result from parsing is also left
        // out by toPaths.
        return argument.isEmpty() ? null : NioFiles.parsePath(StringUtil.unquote(argument));
    }
}
