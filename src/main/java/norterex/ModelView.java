package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A view of a repository model with its selected commit.
 */
public interface ModelView {
    /** The model; with wait the caller blocks until it is loaded. */
    @Nullable
    Model getModel(boolean wait);

    @Nullable
    CommitChange getSelectedCommit();
}
