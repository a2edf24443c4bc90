/*
 * Shows the changed files of one lane in a table and turns the table's state into the models other
 * code works with. The current lane is the shared state: setLane stores it and reloads the rows,
 * showFile reloads only when it is handed a different lane object, and getSelection returns null
 * until a lane is set. getSelection and getChangeSet both map each row's file states through
 * toWorkingTreeState and toIndexState, so changing those mappings changes both the selection
 * entries and the staged and unstaged sets.
 */
package norterex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The entries of the working tree that the window shows, to select for staging and diffing.
 */
public final class WorkingTreeView extends TablePanel<WorkingTreeFile> {
    @NotNull
    private final WorkingTreeAdapter adapter;
    @Nullable
    private Lane lane;

    public WorkingTreeView(@NotNull ViewHost host, @NotNull FileTableSettings fileTableSettings, @NotNull WorkingTreeAdapter adapter,
                           @NotNull WorkingTreeFocus focus, @NotNull Preferences preferences, @NotNull DisplaySettings displaySettings) {
        super(host.getParent());
        this.adapter = adapter;
        host.layout(builder -> {
        }, table);
    }

    @NotNull
    @Override
    protected String getText(@NotNull WorkingTreeFile file) {
        return adapter.getLabel(file);
    }

    public void addMenu(@NotNull List<Command> menu, @NotNull List<Command> extras) {
        menu.forEach(this::addCommand);
        extras.forEach(this::addCommand);
    }

    public void addFocusListener(@NotNull Runnable listener) {
        table.addListener(SWT.FocusIn, e -> listener.run());
    }

    /** Lists the changed files of the lane; those selected before stay selected. */
    public void setLane(@Nullable Lane lane) {
        // Paths are read before setItems replaces the rows, because afterwards the old selection
        // is gone.
        final List<String> selected = getSelectedItems().stream().map(WorkingTreeFile::getPathString).toList();
        this.lane = lane;
        setItems(lane != null ? lane.getFiles() : List.of());
        final List<String> paths = getItems().stream().map(WorkingTreeFile::getPathString).toList();
        // Each old path is looked up in the new rows, and paths no longer listed give -1 and are
        // dropped. For example, selected [a, c] against rows [b, c] gives indexes [-1, 1] and
        // selects row 1.
        table.setSelection(selected.stream().mapToInt(paths::indexOf).filter(index -> index >= 0).toArray());
    }

    /** Shows the entry of the lane, and selects it if asked. */
    public void showFile(@NotNull RepoEntry entry, @NotNull Lane lane, boolean select) {
        if (this.lane != lane) {
            setLane(lane);
        }
        final int index = getItems().stream().map(WorkingTreeFile::getPathString).toList().indexOf(entry.getRef().getPathString());
        if (select && index >= 0) {
            table.setSelection(index);
            // Setting the selection in code does not raise SWT selection events, so listeners are
            // notified here.
            fireSelection();
        }
    }

    /** The selected entries, null when the view shows no repository. */
    @Nullable
    public WorkingTreeSelection getSelection() {
        final List<WorkingTreeFile> selected = getSelectedItems();
        if (lane == null || selected.isEmpty()) {
            return null;
        }
        final List<WorkingTreeSelection.Entry> entries = new ArrayList<>();
        for (WorkingTreeFile file : selected) {
            // Entries get no children, so a recursive collect over this selection sees only these
            // rows.
            entries.add(new WorkingTreeSelection.Entry(FilePath.of(file.getPathString()), toWorkingTreeState(file.getWtType()), toIndexState(file.getIndexType()), List.of()));
        }
        // a selected submodule is handed on as the lane's entry, to be opened
        final RepoEntry submodule = lane.getTops().stream().filter(entry -> selected.size() == 1 && entry.getRef().getPathString().equals(selected.getFirst().getPathString()))
                .findFirst().orElse(null);
        return new WorkingTreeSelection(lane, entries, false, null, submodule, true);
    }

    /** The changed files of the lane, staged and unstaged, and the file selected alone among them. */
    @NotNull
    public CommitChangeSet getChangeSet() {
        final Set<StatusEntry> staged = new LinkedHashSet<>();
        final Set<StatusEntry> unstaged = new LinkedHashSet<>();
        final List<WorkingTreeFile> selected = getSelectedItems();
        StatusEntry selectedEntry = null;
        for (WorkingTreeFile file : getItems()) {
            final boolean conflicted = file.getIndexType() == FileState.CONFLICTED || file.getWtType() == FileState.CONFLICTED;
            final boolean inIndex = toIndexState(file.getIndexType()) != null;
            // A conflict on either side wins. For example, an index type of CONFLICTED gives
            // UNMERGED even though toIndexState also counts that file as staged.
            final StatusEntry entry = new StatusEntry(FilePath.of(file.getPathString()), null, null,
                    conflicted ? StatusCode.UNMERGED : inIndex ? StatusCode.MODIFIED : StatusCode.UNMODIFIED);
            if (inIndex) {
                staged.add(entry);
            }
            if (toWorkingTreeState(file.getWtType()) != null) {
                // A file changed on both sides goes into both sets as the same entry object.
                unstaged.add(entry);
            }
            // Rows are compared by reference, so selectedEntry stays null unless exactly one row
            // is selected.
            if (selected.size() == 1 && selected.getFirst() == file) {
                selectedEntry = entry;
            }
        }
        return new CommitChangeSet(staged, unstaged, selectedEntry);
    }

    @Nullable
    private static WorkingTreeState toWorkingTreeState(@Nullable FileState type) {
        // Any type not listed, including ADDED and CONFLICTED, counts as MODIFIED, and REMOVED
        // becomes MISSING.
        return type == FileState.UNTRACKED ? WorkingTreeState.UNTRACKED : type == FileState.REMOVED ? WorkingTreeState.MISSING
                : type == null || type == FileState.NONE || type == FileState.IGNORED ? null : WorkingTreeState.MODIFIED;
    }

    @Nullable
    private static IndexState toIndexState(@Nullable FileState type) {
        // Every other type, such as REMOVED or CONFLICTED, is reported as MODIFIED in the index.
        return type == FileState.ADDED ? IndexState.ADDED
                : type == null || type == FileState.NONE || type == FileState.UNTRACKED || type == FileState.IGNORED ? null : IndexState.MODIFIED;
    }

    public void restoreFocus() {
        // The first row is selected only when nothing is selected and the table has rows, so an
        // existing selection is kept.
        if (table.getSelectionCount() == 0 && table.getItemCount() > 0) {
            table.setSelection(0);
        }
        setFocus();
    }
}
