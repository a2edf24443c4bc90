package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The view state of a repository window shared by its views: the shown and requested view and what is selected in them.
 */
public final class ContextHolder {
    @NotNull
    private RepositoryView view = RepositoryView.history;
    @Nullable
    private RepositoryView requestedView;
    @Nullable
    private RefSelection refSelection;
    @Nullable
    private CommitChange selectedCommit;
    @Nullable
    private Branch selectedBranch;
    @Nullable
    private Branch branchToSelect;

    @NotNull
    public RepositoryView getView() {
        return view;
    }

    public void setView(@NotNull RepositoryView view) {
        this.view = view;
    }

    /** The view asked for, consumed by the first call. */
    @Nullable
    public RepositoryView getRequestedView() {
        final RepositoryView result = requestedView;
        requestedView = null;
        return result;
    }

    public void requestView(@Nullable RepositoryView view) {
        this.requestedView = view;
    }

    /** Asks for the view to be shown, with the branch to select in it. */
    public void loadView(@NotNull RepositoryView view, @Nullable Branch branchToSelect) {
        this.requestedView = view;
        this.branchToSelect = branchToSelect;
    }

    @Nullable
    public RefSelection getRefSelection() {
        return refSelection;
    }

    /** Selects the given graph nodes as the refs of the view; {@code filtered} tells whether the view is limited to them. */
    @NotNull
    public RefSelection createSelection(@NotNull Set<?> nodes, boolean filtered) {
        refSelection = new RefSelection(null, List.of(), List.of(), List.of(), new ArrayList<>(nodes), List.of(), false, filtered, false);
        return refSelection;
    }

    @Nullable
    public CommitChange getSelectedCommit() {
        return selectedCommit;
    }

    @Nullable
    public Branch getSelectedBranch() {
        return selectedBranch;
    }

    @Nullable
    public Branch getBranchToSelect() {
        return branchToSelect;
    }

    public void dispose() {
        refSelection = null;
        selectedCommit = null;
        selectedBranch = null;
        branchToSelect = null;
        requestedView = null;
    }
}
