/*
 * Shows the repositories of a working-tree frame in a multi-select list and keeps that list in
 * step with the frame's selection model. A user selection is mapped through shown to repository
 * statuses and passed to selectRepositories. Whenever the model reports a selection change,
 * selectionChanged rebuilds the items on the UI thread and reselects those in the new selection.
 * createControl registers this listener and then fills the list once from the current selection.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tab of the working tree window that lists its open repositories; selecting some there selects them in the window.
 */
final class DirectoriesTab extends TabView implements SelectionModel.Listener {
    @NotNull
    private final WorkingTreeFrame frame;
    /**
     * Item i of the list is shown.get(i); both are rebuilt together, so index lookups stay valid.
     */
    private final List<FileStatus> shown = new ArrayList<>();
    @Nullable
    private org.eclipse.swt.widgets.List list;

    DirectoriesTab(@NotNull WorkingTreeFrame frame, @NotNull String id, @NotNull String title, @NotNull TabSelection tabSelection) {
        super(id, title, tabSelection);
        this.frame = frame;
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent) {
        final org.eclipse.swt.widgets.List control = new org.eclipse.swt.widgets.List(parent, SWT.MULTI | SWT.V_SCROLL);
        list = control;
        control.addListener(SWT.Selection, event -> {
            final List<FileStatus> selected = new ArrayList<>();
            // The selection indices are mapped back through shown, which matches the items
            // currently displayed.
            for (int index : control.getSelectionIndices()) {
                selected.add(shown.get(index));
            }
            frame.selectionModel.selectRepositories(selected);
        });
        frame.selectionModel.addListener(this);
        frame.selectionModel.install(control);
        // Fills the list right away rather than waiting for a selection change.
        selectionChanged(frame.selectionModel.getSelectedEntries());
        return control;
    }

    @Override
    public void selectionChanged(@NotNull Set<FileStatus> selected) {
        // The work is deferred to the UI thread, and by then the list may have been disposed,
        // hence the check.
        UiThread.asyncExec(() -> {
            final org.eclipse.swt.widgets.List control = list;
            if (control == null || control.isDisposed()) {
                return;
            }
            // Items are rebuilt from getRepositories, and each one contained in the new selection
            // is selected at the index just added, getItemCount() - 1.
            shown.clear();
            shown.addAll(frame.selectionModel.getRepositories());
            control.removeAll();
            for (FileStatus repository : shown) {
                control.add(repository.getName());
                if (selected.contains(repository)) {
                    control.select(control.getItemCount() - 1);
                }
            }
            PanelContainer.reallocate(control);
        });
    }
}
