/*
 * Computes the blame lines of a file with a new git client, then opens the blame window on the UI
 * thread with those lines and no line to scroll to.
 */
package norterex;

import java.util.List;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the blame window of a file at a commit.
 */
final class BlameFactory {
    private BlameFactory() {
    }

    @Nullable
    static BlameFrame create(@NotNull NodeHandle item, @Nullable ObjectId revision, @NotNull AppContext context, @NotNull Progress progress,
                             @NotNull CancelToken cancelToken, @NotNull UiContext uiContext) throws RequestCancelledException, GitException {
        progress.setText("Computing blame of " + item.getPath().getPathString());
        final List<BlameWindow.BlameLine> lines = BlameWindow.load(item, revision, context.createGitClient(false, uiContext));
        // Cancellation is checked only after the load, so a cancelled request throws here before
        // any window is opened.
        RequestCancelledException.checkCancelled(cancelToken);
        return UiThread.call(() -> BlameWindow.open(item, revision, null, false, lines, context, uiContext), null);
    }
}
