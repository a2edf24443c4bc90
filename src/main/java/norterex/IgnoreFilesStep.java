package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the patterns of the files to the ignore file chosen in the dialog once it was confirmed.
 */
class IgnoreFilesStep extends BackgroundTask {
    private final IgnoreFilesDialog dialog;
    private final Collection files;
    private final RefreshSink refreshSink;

    IgnoreFilesStep(final IgnoreFilesDialog dialog, final Collection files, final RefreshSink refreshSink) {
        this.dialog = dialog;
        this.files = files;
        this.refreshSink = refreshSink;
    }

    @Override
    protected void run() {
        final IgnoreLocation location = this.dialog.getIgnoreLocation();
        this.refreshSink.submit(new IgnoreTask(this.files, patternsByRepository(this.files, location), location), new TaskOptions("Ignore"));
    }

    /** Per repository, the pattern of each file: its path from the repository root, or its name for the parent's ignore file. */
    @NotNull
    static Map patternsByRepository(@NotNull final Collection files, @NotNull final IgnoreLocation location) {
        final Map<RepoRef, Map<ContextRef, FileRef>> patterns = new HashMap<>();
        for (final NodeHandle file : (Collection<NodeHandle>) files) {
            try {
                final FileRef pattern = FileRef.of(location.absolute ? file.getRef().getFullPath() : "/" + file.getName());
                patterns.computeIfAbsent(file.getRepo(), repo -> new HashMap<>()).put(file.getRef(), pattern);
            } catch (GitException e) {
                throw new GitRuntimeException(e);
            }
        }
        return patterns;
    }
}
