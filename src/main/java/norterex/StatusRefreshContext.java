/*
 * Marks a window's status bar busy for each refresh that starts, shows the refreshing message as
 * pending text, and sends the refresh's progress messages to the detail text.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Shows running refreshes in the status bar of a window.
 */
final class StatusRefreshContext implements RefreshThreadFactory {
    @NotNull
    private final StatusBarPanel statusBar;

    StatusRefreshContext(@NotNull StatusBarPanel statusBar, @NotNull List<?> tags) {
        this.statusBar = statusBar;
    }

    @NotNull
    @Override
    public ProgressReporter started(@NotNull String name) {
        statusBar.setBusy(true);
        statusBar.setPendingText(RepositoryRefreshTask.REFRESHING_MESSAGE);
        return message -> statusBar.setDetailText(message);
    }

    @Override
    public void finished(@NotNull ProgressReporter reporter) {
        // Only the busy mark is cleared here; the pending and detail texts stay as they were.
        statusBar.setBusy(false);
    }
}
