/*
 * Fills the Changes tab's SWT list with the selected repositories, each followed by the changed
 * files of its loaded status. The list is rebuilt on the UI thread whenever the selection, a tab
 * state or the settings change. The shown list keeps the object behind each row so the list's
 * selection indices can be turned back into repositories and files. attach must come before update
 * can show anything, and dispose stops later updates.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The changes tab of the working tree window: the selected repositories with their changed files, either of the working
 * tree or of the index, filtered by the filter text; the status bar hears of every change.
 */
final class ChangesHandler implements SettingsListener, FilesConfig, SelectionModel.Listener {
    @NotNull
    private final Preferences changesConfig;
    @NotNull
    private final AppContext.UsageTracker usageTracker;
    @NotNull
    private final TabCreator tabCreator;
    @NotNull
    private final Supplier<String> filterText;
    private final List<Command> actions = new ArrayList<>();
    /** What each row of the list shows: a repository or one of its changed files. */
    private final List<Object> shown = new ArrayList<>();
    @Nullable
    private SelectionModel selectionModel;
    @Nullable
    private ListenerList<?> statusListeners;
    @Nullable
    private ActionMap actionMap;
    @Nullable
    private org.eclipse.swt.widgets.List list;
    private boolean disposed;
    /**
     * Tab states can change on any thread, so the listener only posts an update to the UI thread;
     * attach registers it and dispose removes it.
     */
    private final Runnable stateListener = () -> UiThread.asyncExec(this::update);

    /**
     * Only four of the arguments are kept; the rest are accepted and ignored.
     */
    ChangesHandler(boolean showTree, @NotNull TextSettings textSettings, @NotNull StringSetting changesFilter, @NotNull Preferences changesConfig,
                   boolean wrapText, @NotNull DiffSettings diffSettings, @NotNull CommandEnvironment environment, @NotNull RepositoryPanel repositoryPanel,
                   @NotNull AppContext.UsageTracker usageTracker, @NotNull AppContext jobManager, @NotNull UiContext uiContext,
                   @NotNull TabCreator tabCreator, @NotNull Supplier<String> filterText, @NotNull WorkScope scope) {
        this.changesConfig = changesConfig;
        this.usageTracker = usageTracker;
        this.tabCreator = tabCreator;
        this.filterText = filterText;
    }

    @NotNull
    TabView createTab(@NotNull String id, @NotNull TabSelection tabSelection) {
        return new TabView(id, Translations.get("Changes"), tabSelection) {
            @NotNull
            @Override
            protected Control createControl(@NotNull Composite parent) {
                final org.eclipse.swt.widgets.List control = new org.eclipse.swt.widgets.List(parent, SWT.MULTI | SWT.V_SCROLL);
                // A default selection, such as a double-click or Enter, reloads the repository in
                // the selected row.
                control.addListener(SWT.DefaultSelection, event -> reloadSelected());
                final Menu menu = new Menu(control);
                // The menu is rebuilt every time it opens, so it reflects the current commands and
                // their enabled state.
                menu.addListener(SWT.Show, event -> fillMenu(menu));
                control.setMenu(menu);
                // The control is stored before update runs, because update returns at once while
                // the list is null.
                list = control;
                update();
                return control;
            }
        };
    }

    /** Follows the repositories selected in the window and tells the status bar about each change. */
    void attach(@NotNull SelectionModel selectionModel, @NotNull ListenerList<?> statusListeners) {
        this.selectionModel = selectionModel;
        this.statusListeners = statusListeners;
        selectionModel.addListener(this);
        TabState.LISTENERS.add(stateListener);
    }

    void setActions(@NotNull ActionMap actionMap, @NotNull List<Command> actions) {
        this.actionMap = actionMap;
        this.actions.clear();
        this.actions.addAll(actions);
    }

    /** Whether the keyboard is in the changes list, so that a commit is for what it shows. */
    boolean isCommitFocused() {
        return list != null && !list.isDisposed() && list.isFocusControl();
    }

    /** The files selected in the list; a selected repository stands for all of its files. */
    @NotNull
    List<WorkingTreeFile> getSelectedFiles() {
        final List<WorkingTreeFile> files = new ArrayList<>();
        if (list == null || list.isDisposed()) {
            return files;
        }
        // Selection indices map straight into shown, because update adds exactly one shown entry
        // for each list item, in the same order.
        for (int index : list.getSelectionIndices()) {
            final Object row = shown.get(index);
            // The contains checks drop duplicates when a repository and some of its files are
            // selected together.
            if (row instanceof WorkingTreeFile file && !files.contains(file)) {
                files.add(file);
            } else if (row instanceof FileStatus repository) {
                final TabState state = TabState.of(repository);
                final RepositoryStatus status = state != null ? state.getStatus() : null;
                // A repository whose status is missing or not yet loaded adds no files.
                if (status != null && status.isLoaded()) {
                    for (WorkingTreeFile repositoryFile : status.getFiles()) {
                        if (!files.contains(repositoryFile)) {
                            files.add(repositoryFile);
                        }
                    }
                }
            }
        }
        return files;
    }

    /** Which side of the changes the view shows. */
    @NotNull
    ChangeMode getMode() {
        // Only the exact value "index" selects the index side; a missing or different value falls
        // back to the working tree.
        return "index".equals(changesConfig.getString("mode", null)) ? ChangeMode.INDEX : ChangeMode.WORKTREE;
    }

    @Override
    public void selectionChanged(@NotNull Set<FileStatus> selected) {
        UiThread.asyncExec(this::update);
    }

    @Override
    public void event(@NotNull Set keys) {
        UiThread.asyncExec(this::update);
    }

    void dispose() {
        // Updates already queued on the UI thread check this flag and then do nothing.
        disposed = true;
        TabState.LISTENERS.remove(stateListener);
        actions.clear();
    }

    private void reloadSelected() {
        // getSelectionIndex gives -1 when nothing is selected; the bounds check also covers a list
        // that changed under the selection.
        final int index = list != null ? list.getSelectionIndex() : -1;
        if (index >= 0 && index < shown.size()) {
            usageTracker.track("wt.changes.reload");
            if (shown.get(index) instanceof FileStatus repository) {
                // Only repository rows are reloaded, though a file row still counts for usage
                // tracking.
                tabCreator.reload(repository, () -> UiThread.asyncExec(this::update));
            }
        }
    }

    private void fillMenu(@NotNull Menu menu) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        final List<Command> commands = new ArrayList<>(actions);
        // When no actions were set, the menu falls back to the command of every location in the
        // action map.
        if (commands.isEmpty() && actionMap != null) {
            for (String location : actionMap.getLocations()) {
                commands.add(actionMap.getCommand(location));
            }
        }
        for (Command command : commands) {
            command.updateEnabled();
            final MenuItem item = new MenuItem(menu, SWT.PUSH);
            // A command without a label shows its id.
            item.setText(command.getLabel() != null ? command.getLabel() : command.getId());
            item.setEnabled(command.isEnabled());
            item.addListener(SWT.Selection, event -> command.run());
        }
    }

    private void update() {
        final org.eclipse.swt.widgets.List control = list;
        if (disposed || control == null || control.isDisposed() || selectionModel == null) {
            return;
        }
        final String filter = filterText.get();
        // The selection is remembered by item text, because the rows are rebuilt; after the
        // rebuild indexOf selects only the first row with the same text.
        final List<String> selected = new ArrayList<>();
        for (int index : control.getSelectionIndices()) {
            selected.add(control.getItem(index));
        }
        shown.clear();
        control.removeAll();
        for (FileStatus repository : selectionModel.getSelectedEntries()) {
            // The filter is a case-sensitive substring test on the repository name; the files of a
            // repository that passes are not filtered.
            if (filter != null && !filter.isEmpty() && !repository.getName().contains(filter)) {
                continue;
            }
            final TabState state = TabState.of(repository);
            final RepositoryStatus status = state != null ? state.getStatus() : null;
            // The count skips unmodified files but the loop below lists all of them, so three
            // files with one unmodified show "(2)" above three file rows.
            final int count = status != null && status.isLoaded() ? (int) status.getFiles().stream().filter(file -> !FileState.isUnmodified(file.getChangeType())).count() : 0;
            shown.add(repository);
            control.add(repository.getName() + " (" + count + ")");
            if (status != null && status.isLoaded()) {
                for (WorkingTreeFile file : status.getFiles()) {
                    shown.add(file);
                    // Each file row shows the index and working tree codes side by side, then the
                    // path, indented under its repository.
                    control.add("    " + file.getIndexType().getCode() + file.getWtType().getCode() + " " + file.getPathString());
                }
            }
        }
        for (String item : selected) {
            final int index = control.indexOf(item);
            if (index >= 0) {
                control.select(index);
            }
        }
        // Listeners are told after each rebuild, whether or not anything changed.
        if (statusListeners != null) {
            statusListeners.fire(this);
        }
    }
}
