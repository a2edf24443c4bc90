package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the commit graph of a repository shows at a moment: the model it was drawn from and the selected commits.
 */
public final class GraphViewState {
    @Nullable
    private final RepositoryModel model;
    @NotNull
    private final List<CommitChange> selectedCommits;

    public GraphViewState(@Nullable RepositoryModel model, @NotNull List<CommitChange> selectedCommits) {
        this.model = model;
        this.selectedCommits = selectedCommits;
    }

    @Nullable
    public RepositoryModel getModel() {
        return model;
    }

    @NotNull
    public List<CommitChange> getSelectedCommits() {
        return selectedCommits;
    }
}
