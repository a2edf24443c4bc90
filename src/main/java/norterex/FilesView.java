package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The view that lists the files of the selected repositories of the working tree window: the files Git tracks and those
 * the status scan found changed, each with its state.
 */
public final class FilesView implements SelectionModel.Listener {
    /**
     * The shared instance has no table, so its updates do nothing.
     */
    private static final FilesView INSTANCE = new FilesView();

    @Nullable
    private final Table table;
    /**
     * Replaced as a whole on each selection change and never modified in place.
     */
    private Set<FileStatus> selected = Set.of();

    private FilesView() {
        table = null;
    }

    /** The view that the files icon of the working tree window stands for. */
    @NotNull
    public static FilesView getInstance() {
        return INSTANCE;
    }

    public FilesView(@NotNull TreeModel treeModel, @NotNull FilesConfig config, @NotNull DateFormats formats,
                     @NotNull AppSettings settings, @NotNull Composite content) {
        table = new Table(content, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for (String title : new String[] {"Name", "Path", "State"}) {
            final TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(title);
            column.setWidth(title.equals("Path") ? 300 : 150);
        }
        // a refresh brings the files of its scan
        final Runnable listener = () -> UiThread.asyncExec(this::update, table);
        // Unregistered when the table is disposed, so a closed view stops receiving refreshes.
        TabState.LISTENERS.add(listener);
        table.addListener(SWT.Dispose, event -> TabState.LISTENERS.remove(listener));
    }

    @Override
    public void selectionChanged(@NotNull Set<FileStatus> selected) {
        this.selected = selected;
        // The update runs later on the UI thread and reads the selection current at that time, not
        // necessarily this one.
        UiThread.asyncExec(this::update, table);
    }

    private void update() {
        // The shared instance has no table, and a queued update may run after the table was
        // disposed.
        if (table == null || table.isDisposed()) {
            return;
        }
        // Rebuilt from scratch each time, so repositories no longer selected lose their rows.
        table.removeAll();
        for (String[] row : getRows(selected)) {
            new TableItem(table, SWT.NONE).setText(row);
        }
    }

    /** A row of name, path and state for each file of the repositories, as their last status scan found them. */
    @NotNull
    static List<String[]> getRows(@NotNull Set<FileStatus> repositories) {
        final List<String[]> rows = new ArrayList<>();
        for (FileStatus repository : repositories) {
            final TabState state = TabState.of(repository);
            final RepositoryStatus status = state != null ? state.getStatus() : null;
            // A repository without a finished scan contributes no rows.
            if (status == null || !status.isLoaded()) {
                continue;
            }
            // Sorted by path; a changed file overwrites its UNCHANGED entry, so each path appears
            // once, with its change if it has one.
            final Map<String, FileState> files = new TreeMap<>();
            for (String path : status.getTrackedPaths()) {
                files.put(path, FileState.UNCHANGED);
            }
            for (WorkingTreeFile file : status.getFiles()) {
                files.put(file.getPathString(), file.getChangeType());
            }
            // The name is the part after the last slash, the whole path when there is none:
            // "src/A.java" gives "A.java", "B.txt" stays "B.txt".
            files.forEach((path, type) -> rows.add(new String[] {path.substring(path.lastIndexOf('/') + 1), path, getStateText(type)}));
        }
        return rows;
    }

    // unchanged files show no state, skip-worktree ones do
    @NotNull
    private static String getStateText(@NotNull FileState type) {
        if (FileState.isUnmodified(type) && type != FileState.SKIP_WORKTREE) {
            return "";
        }
        // E.g. SKIP_WORKTREE becomes "Skip worktree".
        final String name = type.name().replace('_', ' ');
        return name.charAt(0) + name.substring(1).toLowerCase();
    }
}
