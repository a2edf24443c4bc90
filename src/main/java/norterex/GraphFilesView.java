/*
 * Lists the file paths changed by the commits selected in the graph. setCommits clears the table
 * and marks the view busy unless the list is empty; the loaded paths arrive later through
 * showProgress, which ends the busy state. Both fire a selection event. getSelection reports every
 * listed path when nothing is selected, together with the commits and the repository root.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The files that the commits selected in the graph changed.
 */
public final class GraphFilesView extends TablePanel<String> implements ProgressSource {
    @NotNull
    private final FileTableSettings settings;
    @NotNull
    private List<CommitChange> commits = List.of();
    @Nullable
    private Path root;
    private boolean busy;

    public GraphFilesView(@NotNull Composite parent, @NotNull FileTableSettings settings, @NotNull Preferences preferences) {
        super(parent);
        this.settings = settings;
    }

    @NotNull
    @Override
    protected String getText(@NotNull String path) {
        return settings.format(path);
    }

    public void setContextMenu(@NotNull MenuContribution menu, @NotNull List<Command> extras) {
        addMenu(menu.getProvider());
        extras.forEach(this::addCommand);
    }

    /** Shows the files of the commits once they are loaded; until then the view is busy. */
    public void setCommits(@NotNull List<CommitChange> commits, @Nullable Path root) {
        this.commits = List.copyOf(commits);
        this.root = root;
        // An empty commit list has nothing to load, so the view is not busy.
        busy = !commits.isEmpty();
        setItems(List.of());
        fireSelection();
    }

    @NotNull
    public List<CommitChange> getCommits() {
        return commits;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void showProgress(@Nullable Object data) {
        busy = false;
        // Data that is not a List, including null, empties the table; list elements are taken as
        // strings without a check.
        setItems(data instanceof List ? (List<String>) data : List.of());
        fireSelection();
    }

    public boolean isBusy() {
        return busy;
    }

    @NotNull
    public GraphFilesSelection getSelection() {
        final List<String> selected = getSelectedItems();
        // With no selection, every listed path is passed as the paths and the empty selection is
        // passed unchanged.
        return new GraphFilesSelection(commits, selected.isEmpty() ? getItems() : selected, selected, root);
    }
}
