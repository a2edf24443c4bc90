/*
 * Splits blaming a file into a background step and a UI step. run loads the blame lines with a git
 * client built for the execution settings' UI context. It then returns a Result that opens the
 * window in whatever UI it is given, scrolled to the stored line.
 */
package norterex;

import java.util.List;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Computes the blame of a file in the background and then opens its window, scrolled to the line.
 */
final class BlameOperation {
    @NotNull
    private final NodeHandle item;
    @Nullable
    private final Integer line;
    @Nullable
    private final ObjectId revision;
    @NotNull
    private final AppContext context;
    @NotNull
    private final ExecutionSettings settings;

    BlameOperation(@NotNull NodeHandle item, @Nullable Integer line, @Nullable ObjectId revision, @NotNull AppContext context,
                   @NotNull ExecutionSettings settings) {
        this.item = item;
        this.line = line;
        this.revision = revision;
        this.context = context;
        this.settings = settings;
    }

    @NotNull
    Result run(@NotNull Progress progress, @NotNull CancelToken cancelToken) throws RequestCancelledException, GitException {
        progress.setText("Computing blame of " + item.getPath().getPathString());
        final List<BlameWindow.BlameLine> lines = BlameWindow.load(item, revision, context.createGitClient(false, settings.getUiContext()));
        // A cancellation seen after the possibly long load stops here, before any Result exists.
        RequestCancelledException.checkCancelled(cancelToken);
        // The lambda captures the loaded lines, so applying the Result does no git work.
        return ui -> BlameWindow.open(item, revision, line, false, lines, context, ui);
    }
}
