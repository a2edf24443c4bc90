package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Control;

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
    @Nullable
    private SelectionRequest selectionRequest;
    @NotNull
    private StashState stashState = StashState.EMPTY;
    @Nullable
    private RepositoryModel model;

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
        refSelection = !nodes.isEmpty() && nodes.stream().allMatch(Branch.class::isInstance)
            ? new BranchRefSelection(nodes.stream().map(Branch.class::cast).toList(), filtered)
            : new RefSelection(null, List.of(), List.of(), List.of(), new ArrayList<>(nodes), List.of(), false, filtered, false);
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

    /** The view state is kept for the views and shows no control of its own. */
    @Nullable
    public Control getControl() {
        return null;
    }

        public void dispose() {
        refSelection = null;
        selectedCommit = null;
        selectedBranch = null;
        branchToSelect = null;
        requestedView = null;
        selectionRequest = null;
        model = null;
    }

    @Nullable
    public RepositoryModel getModel() {
        return model;
    }

    /** Takes the new state of the repository; a refresh that asks for a view requests it. */
    public void update(@NotNull RepositoryModel model, @Nullable RepositoryView mode) {
        this.model = model;
        if (mode != null && mode != view) {
            requestedView = mode;
        }
    }

    /** Remembers what the views have selected, to select it again after the repository changed. */
    public void saveSelection(@NotNull GraphViewState graph, @Nullable RefSelection history, @Nullable RefSelection branches,
                              @NotNull StashState stash, @NotNull EntrySelection reflog) {
        updateSelection(graph, history, branches, stash, false);
    }

    /** Takes the selection of the views after they showed the new state. */
    public void loadSelection(@Nullable RefSelection history, @Nullable RefSelection branches, @NotNull StashState stash, @NotNull EntrySelection reflog) {
        refSelection = view == RepositoryView.refs ? branches : history;
        stashState = stash;
    }

    /** Takes the selection the user made; {@code init} drops the request to restore an earlier one. */
    public void updateSelection(@NotNull GraphViewState graph, @Nullable RefSelection history, @Nullable RefSelection branches,
                                @NotNull StashState stash, boolean init) {
        final List<CommitChange> commits = graph.getSelectedCommits();
        selectedCommit = commits.size() == 1 ? commits.get(0) : null;
        refSelection = view == RepositoryView.refs ? branches : history;
        stashState = stash;
        selectionRequest = init || refSelection == null ? null : new SelectionRequest(refSelection);
    }

    /** Starts over from the selection of the ref views, without a selected commit. */
    public void resetSelection(@Nullable RefSelection history, @Nullable RefSelection branches, @NotNull StashState stash, @NotNull EntrySelection reflog) {
        loadSelection(history, branches, stash, reflog);
        selectedCommit = null;
        selectionRequest = refSelection != null ? new SelectionRequest(refSelection) : null;
    }

    /** Derives the selected branch from the taken selection; a branch asked to be selected has been shown. */
    public void applyChanges() {
        final NamedRef ref = refSelection != null ? refSelection.getSelectedRef(true) : null;
        selectedBranch = ref instanceof Branch ? (Branch) ref : null;
        branchToSelect = null;
    }

    @Nullable
    public SelectionRequest getSelectionRequest() {
        return selectionRequest;
    }

    @NotNull
    public StashState getStashState() {
        return stashState;
    }
}
