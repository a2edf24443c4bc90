/*
 * Tracks the repositories open in the working tree window and the selected subset, opening and
 * closing their worktree roots and telling selection listeners of changes. The methods that change
 * either set take the instance lock, while listeners are called outside it with a copy of the
 * selection. install, setMenus and setDropHandler wire context menu, key and drop handling onto
 * the repository control. Any settings event refreshes the enabled state of the commands added
 * through addAction.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repositories of the working tree window: those opened, those selected, and the listeners told when the selection
 * changes.
 */
public final class SelectionModel implements SettingsListener {
    /** Told when the selected repositories change. */
    public interface Listener {
        /**
         * Gets a copy of the selection taken when the event fires, so changing it does not touch
         * the model.
         */
        void selectionChanged(@NotNull Set<FileStatus> selected);
    }

    @NotNull
    private final TreeModel treeModel;
    @NotNull
    private final RepositoryRegistry registry;
    @NotNull
    private final WorktreeManager worktrees;
    /**
     * Copy-on-write, so a listener can be added while an event is being delivered without breaking
     * the loop over the listeners.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Open repositories in insertion order; selectRepositories and setRepositories keep selected a
     * subset of this set.
     */
    private final LinkedHashSet<FileStatus> repositories = new LinkedHashSet<>();
    private final LinkedHashSet<FileStatus> selected = new LinkedHashSet<>();
    private final List<Command> actions = new ArrayList<>();
    @Nullable
    private ControlHolder toolbar;
    /**
     * Once set by dispose, selection events are no longer delivered.
     */
    private boolean disposed;
    @Nullable
    private SelectionModelBuilder builder;
    @Nullable
    private FileTableState tableState;
    @Nullable
    private Preferences selectionOptions;
    @Nullable
    private Preferences tableConfig;
    @Nullable
    private WorkingTreeFrame frame;
    @Nullable
    private FrameSelectionProvider selectionProvider;
    @Nullable
    private Control table;
    /**
     * Null until setMenus is called; until then the menu-detect handler does nothing.
     */
    @Nullable
    private PopupMenuProvider menu;
    @Nullable
    private org.eclipse.swt.widgets.Listener keyHandler;
    @Nullable
    private DropTargetListener dropHandler;

    /**
     * The listener given here is notified first; others come through addListener.
     */
    public SelectionModel(@NotNull TreeModel treeModel, @NotNull RepositoryRegistry registry, @NotNull Listener selectionListener,
                          @NotNull WorktreeManager worktrees) {
        this.treeModel = treeModel;
        this.registry = registry;
        this.worktrees = worktrees;
        listeners.add(selectionListener);
    }

    public SelectionModel(@NotNull SelectionModelBuilder builder, @NotNull TreeModel treeModel, @NotNull RepositoryRegistry registry,
                          @NotNull Listener selectionListener, @NotNull FileTableState tableState, @NotNull WorktreeManager worktrees,
                          @NotNull Preferences selectionOptions) {
        this(treeModel, registry, selectionListener, worktrees);
        this.builder = builder;
        this.tableState = tableState;
        this.selectionOptions = selectionOptions;
    }

    /** Opens the repositories remembered from the last run. */
    public void initialize() {
        // Adds the repositories before selecting them, because selectRepositories keeps only open
        // ones; unavailable remembered repositories are therefore neither opened nor selected. One
        // or two events fire, since selecting always fires one.
        final Set<FileStatus> remembered = treeModel.getSelectedRepositories();
        addRepositories(remembered);
        selectRepositories(remembered);
    }

    /** The settings of the file table: its columns and their widths. */
    public void setTableConfig(@NotNull Preferences tableConfig) {
        this.tableConfig = tableConfig;
    }

    public void setFrame(@NotNull WorkingTreeFrame frame) {
        this.frame = frame;
    }

    public void setSelectionProvider(@NotNull FrameSelectionProvider selectionProvider) {
        this.selectionProvider = selectionProvider;
    }

    public void addListener(@NotNull Listener listener) {
        listeners.add(listener);
    }

    /** The model of the repository table, whose selection the window keeps. */
    @NotNull
    public SelectionModel getTable() {
        return this;
    }

    /** The control that lists the repositories gets the context menu, keys and drop handling set here. */
    public void install(@NotNull Control table) {
        this.table = table;
        // A fresh popup is built on each menu request from the current provider, and the previous
        // popup is disposed first so menus don't pile up on the control.
        table.addListener(SWT.MenuDetect, event -> {
            if (menu == null) {
                return;
            }
            if (table.getMenu() != null) {
                table.getMenu().dispose();
            }
            final Menu popup = new Menu(table);
            menu.fillMenu(new MenuBuilder(false, popup));
            table.setMenu(popup);
        });
        // The key handler is read at event time, so a handler set later through setMenus still
        // takes effect.
        table.addListener(SWT.KeyDown, event -> {
            if (keyHandler != null) {
                keyHandler.handleEvent(event);
            }
        });
        // Both install and setDropHandler call this, so the order of those two calls does not
        // matter: the drop target is made once the control and the handler both exist.
        installDropHandler();
    }

    public void setMenus(@NotNull PopupMenuProvider menu, @NotNull org.eclipse.swt.widgets.Listener keyHandler) {
        this.menu = menu;
        this.keyHandler = keyHandler;
    }

    public void setDropHandler(@NotNull DropTargetListener dropHandler) {
        this.dropHandler = dropHandler;
        installDropHandler();
    }

    /** A tab for each open repository. */
    @NotNull
    public List<RepositoryTab> getTabs() {
        return toTabs(getRepositories());
    }

    /**
     * One tab per repository, in the collection's iteration order.
     */
    @NotNull
    static List<RepositoryTab> toTabs(@NotNull Collection<FileStatus> repositories) {
        final List<RepositoryTab> tabs = new ArrayList<>();
        for (FileStatus repository : repositories) {
            tabs.add(new OpenRepositoryTab(repository));
        }
        return tabs;
    }

    /** The tool bar above the files, holding the filter field of the key. */
    @NotNull
    public ControlHolder createHolder(@NotNull FilterRoot key, @NotNull Composite parent) {
        key.addField("Filter", parent);
        toolbar = ControlHolder.create(parent);
        return toolbar;
    }

    /** Whether the selected repositories can be shown: there are some and they are all still there. */
    @NotNull
    public Boolean getPanelState() {
        // An empty selection yields false, and a single unavailable repository makes the whole
        // result false.
        return !selected.isEmpty() && selected.stream().allMatch(FileStatus::isAvailable);
    }

    /** The selected repositories, as the keys the files panel filters by. */
    @NotNull
    public synchronized Set<Object> getKeys() {
        // A fresh copy made under the lock, so callers can iterate without synchronizing.
        return new LinkedHashSet<>(selected);
    }

    @NotNull
    public synchronized LinkedHashSet<FileStatus> getRepositories() {
        return new LinkedHashSet<>(repositories);
    }

    @NotNull
    public synchronized Set<FileStatus> getSelectedEntries() {
        return new LinkedHashSet<>(selected);
    }

    /** Opens the repositories; returns those that are no longer on the disk. */
    @NotNull
    public Set<FileStatus> addRepositories(@NotNull Collection<FileStatus> added) {
        // Unavailable repositories are returned and not opened; one already open is skipped, so
        // its worktree root is not opened twice.
        final Set<FileStatus> missing = new LinkedHashSet<>();
        boolean changed = false;
        synchronized (this) {
            for (FileStatus repository : added) {
                if (!repository.isAvailable()) {
                    missing.add(repository);
                    continue;
                }
                if (repositories.add(repository)) {
                    worktrees.openRoot(repository.getPath());
                    changed = true;
                }
            }
        }
        // Fired outside the lock, and only when some repository was newly opened, although adding
        // never changes the selection.
        if (changed) {
            fireSelectionChanged();
        }
        return missing;
    }

    /** Keeps only the given repositories open. */
    public void setRepositories(@NotNull Set<?> kept) {
        final boolean changed;
        synchronized (this) {
            // Each open repository missing from kept has its worktree root closed before retainAll
            // drops it. For example, with open {A,B,C}, selected {B,C} and kept {A,C}, B is
            // closed, open becomes {A,C}, selected becomes {C} and an event fires.
            for (FileStatus repository : repositories) {
                if (!kept.contains(repository)) {
                    worktrees.closeRoot(repository.getPath());
                }
            }
            repositories.retainAll(kept);
            // Only a change to the selection fires an event; closing repositories that were open
            // but not selected stays silent.
            changed = selected.retainAll(kept);
        }
        if (changed) {
            fireSelectionChanged();
        }
    }

    public void selectRepositories(@NotNull Collection<FileStatus> toSelect) {
        synchronized (this) {
            // The selection is replaced, not extended. Repositories that are not open are dropped
            // without notice: selecting {A,X} with only A open gives {A}.
            selected.clear();
            for (FileStatus repository : toSelect) {
                if (repositories.contains(repository)) {
                    selected.add(repository);
                }
            }
            // The paths are written to the selection memory inside the lock, so the memory matches
            // the set just built.
            treeModel.getSelectionMemory().remember(selected.stream().map(FileStatus::getPath).toList());
        }
        // Fires even when the new selection equals the old one.
        fireSelectionChanged();
    }

    /** Drops the repositories that the registry no longer knows. */
    public void refreshTabs() {
        // Filters a copy from getRepositories and hands the known ones to setRepositories, which
        // closes the dropped roots and notifies only if a selected repository was dropped.
        final Set<FileStatus> known = new LinkedHashSet<>();
        for (FileStatus repository : getRepositories()) {
            if (registry.find(repository.getPath()) != null) {
                known.add(repository);
            }
        }
        setRepositories(known);
    }

    public void addAction(@Nullable Command action) {
        if (action != null) {
            actions.add(action);
        }
    }

    /**
     * The keys are not examined: every settings event updates every added command.
     */
    @Override
    public void event(@NotNull Set keys) {
        for (Command action : actions) {
            action.updateEnabled();
        }
    }

    /**
     * After this, changes to the model still update the sets and worktree roots but notify no
     * listener.
     */
    public void dispose() {
        disposed = true;
        listeners.clear();
        if (toolbar != null) {
            toolbar.dispose();
        }
    }

    private void installDropHandler() {
        if (table == null || table.isDisposed() || dropHandler == null) {
            return;
        }
        // Accepts file transfers as move or copy and passes the drop events to the listener set
        // through setDropHandler.
        final DropTarget target = new DropTarget(table, DND.DROP_MOVE | DND.DROP_COPY);
        target.setTransfer(FileTransfer.getInstance());
        target.addDropListener(dropHandler);
    }

    private void fireSelectionChanged() {
        if (disposed) {
            return;
        }
        // One copy of the selection is taken and passed to all listeners, so each sees the same
        // set.
        final Set<FileStatus> current = getSelectedEntries();
        for (Listener listener : listeners) {
            listener.selectionChanged(current);
        }
    }
}
