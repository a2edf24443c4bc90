package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Works out what a log is to show once it is open.
 */
public final class TargetResolver {
    private TargetResolver() {
    }

    /**
     * The commit asked for when the log was opened, else the commit of the anchor to show; null when there is
     * nothing to show.
     */
    @Nullable
    public static PendingTarget resolve(@NotNull LogOpenMode openMode, @Nullable Anchor anchor, @Nullable ObjectId anchorId) {
        final ObjectId commit = openMode.commit != null ? openMode.commit : anchor != null ? anchorId : null;
        if (commit == null && openMode.paths.isEmpty()) {
            return null;
        }
        return new PendingTarget(commit, openMode.paths);
    }
}
