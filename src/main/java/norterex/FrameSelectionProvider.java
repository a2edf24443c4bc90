package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selection of the working tree window: the repositories selected in it, told to its listeners whenever they or the
 * shown tab change.
 */
final class FrameSelectionProvider implements SelectionModel.Listener, WorkingCopyContext {
    /** How many items a view of the window shows. */
    interface CountedView {
        int getCount();
    }

    @NotNull
    private final SelectionModel selectionModel;
    @NotNull
    private final TabSelection tabSelection;
    @NotNull
    private final AppContext.UsageTracker usageTracker;
    /**
     * A copy-on-write list lets a listener add another while the listeners are being told, without
     * a ConcurrentModificationException. The running loop does not see the new one.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    /**
     * False until activate(). While false, changes are not passed on.
     */
    private boolean active;

    FrameSelectionProvider(@NotNull SelectionModel selectionModel, @NotNull BranchesPanel branchesPanel,
                           @NotNull OutgoingPanelController outgoingPanel, @NotNull TabSelection tabSelection,
                           @NotNull AppContext.UsageTracker usageTracker) {
        this.selectionModel = selectionModel;
        this.tabSelection = tabSelection;
        this.usageTracker = usageTracker;
    }

    public void addSelectionListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    /** Starts following the selected repositories and the shown tab. */
    public void initialize() {
        selectionModel.addListener(this);
        tabSelection.addListener(() -> {
            final String tabId = tabSelection.getSelectedTabId();
            if (tabId != null) {
                usageTracker.track("window.wt.tab." + tabId);
            }
            fireChanged();
        });
    }

    /** Tells the listeners about the current selection once the window is built. */
    public void activate() {
        // Set before firing, or fireChanged would drop this first notice.
        active = true;
        fireChanged();
    }

    @Override
    public void selectionChanged(@NotNull Set<FileStatus> selected) {
        fireChanged();
    }

    /** The one repository the window works on: the first selected one. */
    @Nullable
    public FileStatus getSelectedRepository() {
        final Set<FileStatus> selected = selectionModel.getSelectedEntries();
        // Which repository counts as first follows the iteration order of the model's set. With
        // none selected this is null.
        return selected.isEmpty() ? null : selected.iterator().next();
    }

    /** A tab for each selected repository. */
    @NotNull
    public List<RepositoryTab> getSelectedTabs() {
        return SelectionModel.toTabs(selectionModel.getSelectedEntries());
    }

    /** A tab for each open repository. */
    @NotNull
    public List<RepositoryTab> getAllTabs() {
        return selectionModel.getTabs();
    }

    @NotNull
    public List<FileStatus> getSelectedRepositories() {
        // A new list, so callers may change it without touching the selection.
        return new ArrayList<>(selectionModel.getSelectedEntries());
    }

    /** The selected repositories; with nothing selected, all open ones if asked to fall back to them. */
    @NotNull
    public Set<FileStatus> getSelection(boolean allIfNone) {
        final Set<FileStatus> selected = selectionModel.getSelectedEntries();
        // With nothing selected and allIfNone false, the empty selection itself is returned.
        return selected.isEmpty() && allIfNone ? selectionModel.getRepositories() : selected;
    }

    @NotNull
    public WorkingTreeContextSupport getContextSupport() {
        return new WorkingTreeContextSupport(getSelectedRepository(), getSelectedRepositories());
    }

    /** The roots of the selected repositories, as the rows tools and searches work on. */
    @NotNull
    @Override
    public List<? extends WorkingTreeEntry> getSelection() {
        final List<WorkingTreeEntry> entries = new ArrayList<>();
        for (FileStatus repository : selectionModel.getSelectedEntries()) {
            // Bound to this repository; its path is read each time the ref is asked for it.
            final RepoRef repo = repository::getPath;
            final NodeHandle node = new NodeHandle() {
                @NotNull
                @Override
                public RepoRef getRepo() {
                    return repo;
                }

                @NotNull
                @Override
                public ContextRef getPath() {
                    return ContextRef.ROOT;
                }
            };
            entries.add(() -> node);
        }
        return entries;
    }

    /** The model of the selected repository, read from its Git directory. */
    @NotNull
    @Override
    public Model getHandle() {
        // A repository must be selected before this is called.
        final Path root = Assertions.notNull(getSelectedRepository()).getPath();
        final GitConfigLocations config = GitClient.getRepoConfig(null);
        // The handle is closed as soon as the model is built, whether that succeeds or fails.
        try (PooledRepository handle = new PooledRepository(Repository2.open(root, null, config))) {
            return Model.create(root, handle, null);
        } catch (GitException | RefException ex) {
            // If the repository cannot be opened or read, the model is built from the path and
            // configuration alone.
            return Model.create(root, config);
        }
    }

    /** A found ref opens with itself selected, beside the ref it was found from. */
    @NotNull
    @Override
    public RefSelection resolve(@NotNull NamedRef target, @Nullable NamedRef base) {
        return new RefSelection(base, List.of(target), List.of(), List.of(), List.of(), List.of(), false, false, false);
    }

    /** Whether a selected repository is still being loaded, so no command may start on it yet. */
    public boolean isProcessingCommand() {
        // A repository counts as loading while it has no tab state. With nothing selected the
        // answer is false.
        return selectionModel.getSelectedEntries().stream().anyMatch(repository -> TabState.of(repository) == null);
    }

    @NotNull
    public CountedView getDirectoriesView() {
        // Counts all open repositories, selected or not, and is worked out again on each call.
        return () -> selectionModel.getRepositories().size();
    }

    @NotNull
    public CountedView getFilesView() {
        return () -> FilesView.getRows(selectionModel.getSelectedEntries()).size();
    }

    /** Selects the repositories that were selected here when the window was last closed. */
    public void loadState(@NotNull RepositoryRegistry registry) {
        // Keeps the registry's order and takes each repository once.
        final Set<FileStatus> selected = new LinkedHashSet<>();
        for (FileStatus repository : registry.getOpenRepositories()) {
            if (repository.isOpenHere()) {
                selected.add(repository);
            }
        }
        // With nothing to restore, the selection model is left as it is.
        if (!selected.isEmpty()) {
            // Added before selected, so that only repositories open in the model get selected.
            selectionModel.addRepositories(selected);
            selectionModel.selectRepositories(selected);
        }
    }

    /** Remembers which of the open repositories are selected here. */
    public void saveState(@NotNull RepositoryRegistry registry) {
        final Set<FileStatus> open = selectionModel.getRepositories();
        final Set<FileStatus> selected = selectionModel.getSelectedEntries();
        // Every known repository is written, so ones no longer open here are stored as closed. The
        // registry is saved once, after all of them.
        for (FileStatus repository : registry.getRepositories()) {
            repository.setOpen(open.contains(repository), selected.contains(repository));
        }
        registry.save();
    }

    private void fireChanged() {
        // Changes before activate() are dropped; activate() then sends the current state once.
        if (!active) {
            return;
        }
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
