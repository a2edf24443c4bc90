package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of an open repository view: the loaded repository and its selection.
 */
public interface RepositoryViewModel {
    /** The loaded repository, null while it is loading. */
    @Nullable
    Model getModel();

    @NotNull
    RepositorySelectionState getSelectionState();
}
