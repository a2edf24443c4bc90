package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What is selected in a repository view.
 */
public interface RepositorySelectionState {
    @Nullable
    CommitSelection getCommitSelection();
}
