/*
 * Lists stash revisions in a table, each as its name, two spaces and its message. The selection
 * survives a refresh: it is captured as a StashState before the rows are replaced and restored
 * afterwards.
 */
package norterex;

import java.util.List;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The stashes of the repository.
 */
public final class StashPanel extends TablePanel<NamedRevision> {
    public StashPanel(@NotNull Composite parent, @NotNull AppContext context) {
        super(parent);
    }

    @NotNull
    @Override
    protected String getText(@NotNull NamedRevision stash) {
        return stash.getName() + "  " + stash.getMessage();
    }

    /** Shows the stashes of the model, keeping the selected one selected. */
    public void update(@NotNull RepositoryModel model, boolean init) {
        // On init nothing is carried over; otherwise the selection is captured now, before
        // setItems replaces the rows.
        final StashState state = init ? StashState.EMPTY : getSelection();
        final OverlapInput graph = model.getGraph();
        // Without a graph the table is emptied.
        setItems(graph != null ? graph.getRepository().getStashes() : List.of());
        setStashState(state);
    }

    @NotNull
    public StashState getSelection() {
        final List<NamedRevision> selected = getSelectedItems();
        // Only a single selected stash is remembered; none or several selected yield an empty
        // state.
        return new StashState(selected.size() == 1 ? selected.get(0) : null);
    }

    public void setStashState(@NotNull StashState state) {
        // The stash is found with indexOf, that is, by equals. If it is gone from the new rows, or
        // the state is empty, every row is deselected.
        final int index = state.getSelectedStash() != null ? getItems().indexOf(state.getSelectedStash()) : -1;
        if (index >= 0) {
            table.setSelection(index);
        } else {
            table.deselectAll();
        }
    }
}
