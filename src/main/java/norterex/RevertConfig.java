package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What reverting a file needs: a Git client and the queue of the window that runs the revert.
 */
public interface RevertConfig {
    @NotNull
    GitClient createGitClient(boolean verbose, @Nullable UiContext uiContext);

    @NotNull
    RefreshSink getRefreshSink();
}
