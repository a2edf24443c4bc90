package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the DeepGit window, which investigates the history of the lines of a file.
 */
final class DeepGitTask {
    private DeepGitTask() {
    }

    @NotNull
    static BlameWindow createDeepGit(@NotNull NodeHandle item, @Nullable Integer line, @Nullable ObjectId revision, @NotNull AppContext context,
                                     @NotNull UiContext uiContext) {
        return BlameWindow.open(item, revision, line, true, null, context, uiContext);
    }
}
