/*
 * Shows a list of file changes in an SWT table whose rows match the changes list index for index;
 * fillTable keeps them matched by rebuilding every row from the list. setChanges may come before
 * or after createControl: the list is kept either way, and rows are built once a live table
 * exists. In STANDARD mode rows carry check boxes and the checked rows are the selection; in any
 * other mode every row counts. Listeners hear of each check toggle and each new change set.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/**
 * A table of changed files, each with a check box; the checked files are the selection. Double-clicking a file opens it.
 */
public final class FileTable {
    @NotNull
    private final FileTableMode mode;
    @NotNull
    private final Consumer<Entry> openListener;
    private final List<SourceChangeListener<FileTable>> listeners = new ArrayList<>();
    private final List<FileChange> changes = new ArrayList<>();
    private Table table;

    public FileTable(@NotNull FileTableMode mode, @NotNull Consumer<Entry> openListener) {
        this.mode = mode;
        this.openListener = openListener;
    }

    @NotNull
    public Control createControl(int width, int height, @NotNull Composite parent) {
        // Only STANDARD mode gets the CHECK style, and getSelectedChanges relies on the same test.
        table = new Table(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | (mode == FileTableMode.STANDARD ? SWT.CHECK : 0));
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = width;
        data.heightHint = height;
        table.setLayoutData(data);
        table.addListener(SWT.Selection, event -> {
            // Selection events also come from plain row clicks; only those with detail CHECK
            // change the selection, so only they notify listeners.
            if (event.detail == SWT.CHECK) {
                fireChanged();
            }
        });
        table.addListener(SWT.DefaultSelection, event -> {
            final int index = table.getSelectionIndex();
            // DefaultSelection is a double-click or Enter. The row index maps to the change at the
            // same index, and -1, meaning no row is selected, is ignored.
            if (index >= 0 && index < changes.size()) {
                openListener.accept(new Entry(changes.get(index)));
            }
        });
        fillTable();
        return table;
    }

    public void setChanges(@NotNull FileChangeSet changeSet, @NotNull ChangeSorting sorting) {
        changes.clear();
        changes.addAll(changeSet.getChanges());
        changes.sort(sorting.getComparator());
        // Rebuilding checks every row again, so boxes the user cleared are lost. Listeners are
        // told even when no table exists yet.
        fillTable();
        fireChanged();
    }

    public void addListener(@NotNull SourceChangeListener<FileTable> listener) {
        listeners.add(listener);
    }

    public boolean isSelectionEmpty() {
        return getSelectedChanges().isEmpty();
    }

    @NotNull
    public List<FileChange> getSelectedChanges() {
        if (table == null || table.isDisposed()) {
            // Without a live table every change counts as selected, matching the all-checked rows
            // fillTable would build.
            return List.copyOf(changes);
        }
        final List<FileChange> selected = new ArrayList<>();
        final TableItem[] items = table.getItems();
        // Row i is changes.get(i) because fillTable adds rows in list order; the loop is bounded
        // by both lengths so it never reads past either.
        for (int i = 0; i < items.length && i < changes.size(); i++) {
            if (mode != FileTableMode.STANDARD || items[i].getChecked()) {
                selected.add(changes.get(i));
            }
        }
        return selected;
    }

    @NotNull
    public FileSelection getSelection() {
        return new FileSelection(getSelectedChanges());
    }

    private void fillTable() {
        if (table == null || table.isDisposed()) {
            return;
        }
        table.removeAll();
        for (FileChange change : changes) {
            final TableItem item = new TableItem(table, SWT.NONE);
            item.setText(change.getLabelText());
            item.setChecked(true);
        }
    }

    private void fireChanged() {
        // Iterates a copy so a listener may add listeners while being notified.
        for (SourceChangeListener<FileTable> listener : List.copyOf(listeners)) {
            listener.notifyChanged(this);
        }
    }

    /**
     * A file of the table, with the path and root that viewing its changes needs.
     */
    public static final class Entry {
        @NotNull
        private final FileChange change;

        Entry(@NotNull FileChange change) {
            this.change = change;
        }

        @NotNull
        public FilePath getPath() {
            return change.getPath();
        }

        @NotNull
        public FilePath getRoot() {
            return change.getPath().toRoot();
        }
    }
}
