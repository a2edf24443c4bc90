package norterex;

import java.util.List;

/**
 * Adds the pattern of the directory to the ignore file chosen in the dialog once it was confirmed.
 */
class IgnoreDirectoryStep extends BackgroundTask {
    private final IgnoreDirectoryDialog dialog;
    private final NodeHandle directory;
    private final String title;
    private final RefreshSink refreshSink;

    IgnoreDirectoryStep(final IgnoreDirectoryDialog dialog, final NodeHandle directory, final String title, final RefreshSink refreshSink) {
        this.dialog = dialog;
        this.directory = directory;
        this.title = title;
        this.refreshSink = refreshSink;
    }

    @Override
    protected void run() {
        final IgnoreLocation location = this.dialog.getIgnoreLocation();
        final List<NodeHandle> files = List.of(this.directory);
        this.refreshSink.submit(new IgnoreTask(files, IgnoreFilesStep.patternsByRepository(files, location), location), new TaskOptions("Ignore " + this.title));
    }
}
