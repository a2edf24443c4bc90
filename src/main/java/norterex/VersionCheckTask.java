/*
 * Runs as a background progress task: detects Git, then LFS, each with a ten-second timeout, and
 * hands both results to the panel on the UI thread.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Detects the versions of a Git executable and of its LFS in the background and shows them in the panel.
 */
final class VersionCheckTask implements ProgressTask {
    private static final int TIMEOUT_MS = 10000;

    private final GitExecutablePanel panel;
    private final Path gitExe;

    VersionCheckTask(@NotNull GitExecutablePanel panel, @NotNull Path gitExe) {
        this.panel = panel;
        this.gitExe = gitExe;
    }

    @Override
    public String getName() {
        return "Git Version Check";
    }

    @Override
    public void execute(@NotNull CancelToken cancelToken) {
        final String gitVersion = GitClient.detectVersion(gitExe, panel.executor, TIMEOUT_MS);
        // LFS is only probed when Git itself answered; otherwise both versions reach the panel as
        // null.
        final String lfsVersion = gitVersion != null ? GitClient.detectLfsVersion(gitExe, panel.executor, TIMEOUT_MS) : null;
        if (cancelToken.isCancelled()) {
            return;
        }
        UiThread.asyncExec(() -> {
            // The panel may have been closed while Git ran, so its label is checked before the
            // versions are shown.
            if (!panel.gitVersionLabel.isDisposed()) {
                panel.showVersions(gitVersion, lfsVersion);
            }
        });
    }
}
