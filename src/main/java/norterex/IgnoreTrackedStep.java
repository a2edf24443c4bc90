package norterex;

import java.util.Collection;

/**
 * Ignores the files selected in the working tree view, tracked ones included, once the dialog was confirmed.
 */
class IgnoreTrackedStep extends BackgroundTask {
    private final IgnoreCommand command;
    private final IgnoreFilesDialog dialog;
    private final Collection files;

    IgnoreTrackedStep(final IgnoreCommand command, final IgnoreFilesDialog dialog, final Collection files) {
        this.command = command;
        this.dialog = dialog;
        this.files = files;
    }

    @Override
    protected void run() {
        final IgnoreLocation location = this.dialog.getIgnoreLocation();
        this.command.environment.getRefreshSink().submit(new IgnoreFilesTask(this, this.files, IgnoreFilesStep.patternsByRepository(this.files, location), location),
                                                         new TaskOptions("Ignore"));
    }
}
