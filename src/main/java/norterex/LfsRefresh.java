package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the working tree re-read the Git LFS state (and locks) of files after LFS commands changed it.
 */
final class LfsRefresh {
    private LfsRefresh() {
    }

    /**
     * @param paths the files whose state changed, null for the whole repository
     */
    static void refresh(@Nullable Collection<ContextRef> paths, @NotNull Model repository, @NotNull ChangeNotifier notifier,
                        @NotNull GitRepository gitRepository, @NotNull OutputMode mode, @NotNull Progress progress) {
        if (!repository.isLfsEnabled()) {
            return;
        }
        progress.setText("Refreshing Git LFS state");
        notifier.notifyChanged(paths != null ? paths : List.of(ContextRef.ROOT), AccessMode.ALL, paths == null);
    }
}
