package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the DeepGit window for a file given on the command line, on the UI thread.
 */
final class DeepGitLoader {
    private DeepGitLoader() {
    }

    @NotNull
    static Tool load(@NotNull NodeHandle item, @Nullable Integer line, @Nullable ObjectId revision, @NotNull AppContext context,
                     @NotNull UiContext uiContext) {
        return DeepGitTask.createDeepGit(item, line, revision, context, uiContext);
    }
}
