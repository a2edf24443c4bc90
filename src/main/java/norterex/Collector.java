/*
 * Keeps one selection snapshot for an external tool. collect overwrites the location, the commits
 * and the entries, and decides whether the tool can run. run then builds the command line and
 * hands the process start to the sink's task queue; it does nothing unless the last collect
 * succeeded.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects what a tool is run on from the selection of a window, and runs the tool on it.
 */
final class Collector {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.tools");

    @NotNull
    private final RepositoryScope tool;
    @Nullable
    private Path location;
    @Nullable
    private NamedObject start;
    @Nullable
    private ObjectIdWrapper end;
    @NotNull
    private final List<Object> entries = new ArrayList<>();
    private boolean successful;

    Collector(@NotNull RepositoryScope tool) {
        this.tool = tool;
    }

    @NotNull
    static QueryOptions defaultOptions() {
        return new DefaultQueryOptions();
    }

    /**
     * @param start the commit or ref selected, null for none
     * @param end   the second commit of a selected range, null for none
     */
    void collect(@Nullable HeadInfo head, @Nullable FileStatus status, @NotNull Collection entries, @Nullable NamedObject start,
                 @Nullable ObjectIdWrapper end, @Nullable Path location, @Nullable String description, @NotNull QueryOptions options) {
        // An explicit location wins over the status's path; with neither, the location is null.
        this.location = location != null ? location : status != null ? status.getPath() : null;
        this.start = start;
        this.end = end;
        this.entries.clear();
        this.entries.addAll(entries);
        // Only a ToolConfig tool can run, and it needs a location or a start commit; for example,
        // a selected commit with no file is enough.
        this.successful = tool instanceof ToolConfig && (this.location != null || start != null);
    }

    boolean isSuccessful() {
        return successful;
    }

    /** Starts the tool with the collected file and commits appended to its command line. */
    void run(@NotNull Settings settings, @NotNull RefreshSink sink, @NotNull QueryOptions options) {
        if (!(tool instanceof ToolConfig config) || !successful) {
            return;
        }
        // Copies the configured command so that appending arguments leaves the configuration
        // untouched; the arguments follow in the order path, start, end.
        final List<String> command = new ArrayList<>(config.getCommandLine());
        final Path path = location;
        if (path != null) {
            command.add(path.toString());
        }
        if (start != null) {
            command.add(start.getName());
        }
        if (end != null) {
            command.add(end.getName());
        }
        sink.enqueueTask(() -> {
            try {
                final ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
                if (path != null) {
                    // The process works in the path itself when it is a directory, and otherwise
                    // in that file's parent folder.
                    builder.directory((Files.isDirectory(path) ? path : path.getParent()).toFile());
                }
                final Process process = builder.start();
                if (options.isWaitForExit()) {
                    process.waitFor();
                }
            } catch (IOException ex) {
                LOG.warn("Could not start tool '" + config.getName() + "': " + ex.getMessage());
            } catch (InterruptedException ex) {
                // Restores the interrupt flag so the queue's thread still sees the interruption
                // that cut waitFor short.
                Thread.currentThread().interrupt();
            }
        });
    }
}
