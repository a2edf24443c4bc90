/*
 * Shows one list row per repository, and relies on row i always showing repositories.get(i), so a
 * selection index maps straight to a repository. Double click, Enter and the context menu run
 * commands that are bound later through bindDoubleClick, bindEnter and setMenu. Changes to the
 * repositories or providers go through refresh, which rebuilds the rows and then hands the link
 * panel a ref snapshot of the selected or first repository. The list control exists only after
 * createTab's createControl has run; until then update and the selection helpers do nothing.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The branches tab of the working tree window: the checked out branch of each selected repository; a double click or
 * Enter runs the branch action the preferences choose.
 */
final class BranchesPanel {
    @NotNull
    private final IncomingChangesModel incomingChanges;
    @NotNull
    private final BranchesViewOptions options;
    @NotNull
    private final RepositoryListener repositoryListener;
    @NotNull
    private final Consumer<String> openInLog;
    @NotNull
    private final ChangeSources changeSources;
    /**
     * Row order in the list follows this list's order; getSelectedRepository, run and update
     * depend on that.
     */
    private final List<FileStatus> repositories = new ArrayList<>();
    private final List<Command> actions = new ArrayList<>();
    @Nullable
    private ToolbarContributor toolbarContributor;
    @Nullable
    private ControlHolder toolbar;
    /**
     * Null until createControl runs; each method that reads it checks for null first.
     */
    @Nullable
    private org.eclipse.swt.widgets.List list;
    /**
     * Set by bindDoubleClick and bindEnter; while they are null, run ignores the event.
     */
    @Nullable
    private Runnable doubleClickAction;
    @Nullable
    private Runnable enterAction;
    @NotNull
    private final LinkPanel linkPanel;
    @Nullable
    private Composite tabControl;
    @Nullable
    private BranchesMenu menu;
    @Nullable
    private ActionMap menuActions;
    @Nullable
    private ReviewProvider providers;

    private BranchesPanel(@NotNull IncomingChangesModel incomingChanges, @NotNull BranchesViewOptions options, @NotNull ChangeSources changeSources,
                          @NotNull RepositoryListener repositoryListener, @NotNull Consumer<String> openInLog) {
        this.changeSources = changeSources;
        this.incomingChanges = incomingChanges;
        this.options = options;
        this.repositoryListener = repositoryListener;
        this.openInLog = openInLog;
        // The link's root is the first repository's path, or the absolute path of the working
        // directory when there are no repositories.
        this.linkPanel = new BranchesLinkPanel(
                () -> repositories.isEmpty() ? Path.of("").toAbsolutePath() : repositories.get(0).getPath(), new ViewHost() {
                    @NotNull
                    @Override
                    public Composite getParent() {
                        // Requires tabControl, which createControl sets before it calls
                        // linkPanel.create().
                        return Assertions.notNull(tabControl);
                    }

                    @Override
                    public void layout(@NotNull Consumer<GridBuilder> configurer, @NotNull Control content) {
                        // The link fills the width and is centred vertically; the configurer is
                        // not used.
                        content.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
                    }
                }, url -> openInLog.accept(Translations.get("the requests")));
    }

    /** The link to the requests of the selected repository's hosting provider. */
    @NotNull
    LinkPanel getLinkPanel() {
        return linkPanel;
    }

    @NotNull
    static BranchesPanel create(@NotNull IncomingChangesModel incomingChanges, @NotNull AppContext appContext, @Nullable FileStatus repository,
                                @NotNull BranchesViewOptions options, @NotNull ChangeSources changeSources, @NotNull RepositoryListener repositoryListener,
                                @NotNull Consumer<String> openInLog, @NotNull WorktreeManager worktrees) {
        final BranchesPanel panel = new BranchesPanel(incomingChanges, options, changeSources, repositoryListener, openInLog);
        // A null repository leaves the panel empty until setRepositories is called.
        if (repository != null) {
            panel.repositories.add(repository);
        }
        return panel;
    }

    @NotNull
    TabView createTab(@NotNull String id, @NotNull TabSelection tabSelection) {
        return new TabView(id, Translations.get("Branches"), tabSelection) {
            @NotNull
            @Override
            protected Control createControl(@NotNull Composite parent) {
                final Composite composite = new Composite(parent, SWT.NONE);
                composite.setLayout(new GridLayout());
                // tabControl and toolbar are set before fillToolbar, which does nothing unless
                // both the toolbar and a contributor exist; setToolbarContributor covers the case
                // where the contributor comes later.
                tabControl = composite;
                toolbar = ControlHolder.create(composite);
                fillToolbar();
                // SWT.SINGLE keeps at most one selected row, so getSelectionIndex names the only
                // selection.
                final org.eclipse.swt.widgets.List control = new org.eclipse.swt.widgets.List(composite, SWT.SINGLE | SWT.V_SCROLL);
                control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                linkPanel.create();
                // the list reports Enter as a double click too, after the key, which runs its own action
                final boolean[] enterPressed = {false};
                // Enter fires KeyDown first, which runs enterAction and sets the flag; the
                // following DefaultSelection then sees the flag, skips doubleClickAction and
                // clears it. A mouse double click finds the flag false and runs doubleClickAction.
                control.addListener(SWT.DefaultSelection, event -> {
                    if (!enterPressed[0]) {
                        run(doubleClickAction);
                    }
                    enterPressed[0] = false;
                });
                control.addListener(SWT.KeyDown, event -> {
                    if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
                        enterPressed[0] = true;
                        run(enterAction);
                    }
                });
                // The popup is rebuilt each time it opens, so the commands' enabled states match
                // the current selection.
                control.addListener(SWT.MenuDetect, event -> fillMenu(control));
                // A new selection moves the link to the newly selected repository.
                control.addListener(SWT.Selection, event -> updateSnapshot());
                list = control;
                // The first rows are filled through the deferred update, after the control is
                // already stored in list.
                refresh();
                return composite;
            }
        };
    }

    /** Shows the branches of the given repositories. */
    void setRepositories(@NotNull Collection<FileStatus> selected) {
        // The new selection replaces the old one instead of being merged into it.
        repositories.clear();
        repositories.addAll(selected);
        refresh();
    }

    void refresh() {
        // update runs through UiThread.asyncExec, not directly, so the list control is only
        // touched from there.
        UiThread.asyncExec(this::update);
    }

    /** Drops repositories that are gone, then shows the rest anew. */
    void updateSelection() {
        // removeIf returns true only when it removed something, so the listener hears only of real
        // changes.
        if (repositories.removeIf(repository -> !repository.isAvailable())) {
            repositoryListener.repositoryChanged();
        }
        refresh();
    }

    /** Selects the first branch once the window shows its repositories for the first time. */
    void initializeSelection() {
        UiThread.asyncExec(() -> {
            // The list may be disposed or still empty when this runs, so the row count is checked
            // before selecting.
            if (list != null && !list.isDisposed() && list.getItemCount() > 0) {
                list.select(0);
            }
        });
    }

    /** The repository whose branch is selected in the list, null when none is. */
    @Nullable
    FileStatus getSelectedRepository() {
        final int index = list != null && !list.isDisposed() ? list.getSelectionIndex() : -1;
        // The bounds check covers a selection that outlives a shrunken repositories list before
        // its deferred update; for example, with row 2 selected and the list cut to one
        // repository, the result is null.
        return index >= 0 && index < repositories.size() ? repositories.get(index) : null;
    }

    void setToolbarContributor(@NotNull ToolbarContributor toolbarContributor) {
        this.toolbarContributor = toolbarContributor;
        fillToolbar();
    }

    private void fillToolbar() {
        if (toolbar != null && toolbarContributor != null) {
            toolbar.configure(toolbarContributor::contribute);
        }
    }

    void fillToolbar(@NotNull ControlHolder.Builder toolbar) {
        // The toolbar shows the actions from the last setActions call; setActions itself does not
        // rebuild the toolbar.
        for (Command action : actions) {
            toolbar.add(action);
        }
    }

    void setMenu(@NotNull BranchesMenu menu, @NotNull ActionMap actions) {
        this.menu = menu;
        this.menuActions = actions;
    }

    private void fillMenu(@NotNull Control control) {
        if (menu == null || menuActions == null) {
            return;
        }
        // The previous popup is disposed before it is replaced, so the control owns at most one
        // menu.
        if (control.getMenu() != null) {
            control.getMenu().dispose();
        }
        final Menu popup = new Menu(control);
        menu.fill(new MenuBuilder(false, popup), menuActions);
        control.setMenu(popup);
    }

    /** The hosting provider plugins that look at the repository whose requests the link shows. */
    void setProviders(@NotNull ReviewProvider providers) {
        this.providers = providers;
        refresh();
    }

    /** Hands the link the selected repository, or the first one, once the providers have looked at its remotes. */
    private void updateSnapshot() {
        final FileStatus selected = getSelectedRepository();
        // Without a selection the first repository is used; with no repositories, or no providers
        // yet, the link gets a null snapshot.
        final FileStatus repository = selected != null ? selected : repositories.isEmpty() ? null : repositories.get(0);
        linkPanel.setSnapshot(repository != null && providers != null ? readSnapshot(repository.getPath(), providers) : null);
    }

    /** The state of the repository's refs, null when it can't be read. */
    @Nullable
    static RepositorySnapshot readSnapshot(@NotNull Path root, @NotNull ReviewProvider providers) {
        // The handle stays open while the providers look at the refs and the snapshot is built,
        // and closes when the try block ends; any GitException or RefException gives null.
        try (PooledRepository handle = new PooledRepository(Repository2.open(root, null, GitClient.getRepoConfig(null)))) {
            final RepoRefState state = RepoRefState.read(handle.getRepository(), true);
            providers.prepare(state.getRefTable(), handle);
            // Only the ref state, branch prefixes and resolution map carry data; the lists are
            // empty.
            return new RepositorySnapshot(new ClientOptions(handle.getPath()), List.of(), List.of(), List.of(), List.of(), List.of(), state,
                                          BranchPrefixes.create(handle), MergeSides.EMPTY, ResolutionMap.of(state, Map.of()), TagGrouping.EMPTY, null);
        } catch (GitException | RefException ex) {
            return null;
        }
    }

    void setActions(@NotNull List<Command> actions) {
        this.actions.clear();
        // The elements are copied, so later changes to the caller's list don't reach the toolbar.
        this.actions.addAll(actions);
    }

    /** A double click runs the primary action, or the default one when the primary one can't run. */
    void bindDoubleClick(@NotNull OptionKey primary, @NotNull OptionKey fallback, @NotNull ActionMap actions, @NotNull Supplier<?> context) {
        // The keys are captured now, but the commands are looked up in actions at each double
        // click.
        doubleClickAction = () -> runFirst(actions, primary, fallback);
    }

    /** Enter runs the first of the actions that can run. */
    void bindEnter(@NotNull OptionKey first, @NotNull OptionKey second, @NotNull OptionKey third, @NotNull ActionMap actions, @NotNull Supplier<?> context) {
        enterAction = () -> runFirst(actions, first, second, third);
    }

    private static void runFirst(@NotNull ActionMap actions, @NotNull OptionKey... keys) {
        // Tries the keys in order and runs only the first command that exists and is enabled. For
        // example, if the first key has no command, the second is disabled and the third is
        // enabled, only the third runs. If none qualifies, nothing runs.
        for (OptionKey key : keys) {
            final Command command = actions.find(key);
            if (command != null) {
                // the enabled state is otherwise only brought up to date when a menu shows the command
                command.updateEnabled();
            }
            if (command != null && command.isEnabled()) {
                command.run();
                return;
            }
        }
    }

    private void run(@Nullable Runnable action) {
        final int index = list != null ? list.getSelectionIndex() : -1;
        // An action runs only while a row is selected, so Enter or a double click on an empty list
        // does nothing.
        if (action != null && index >= 0) {
            action.run();
        }
    }

    private void update() {
        final org.eclipse.swt.widgets.List control = list;
        if (control == null || control.isDisposed()) {
            return;
        }
        // The index is read before removeAll clears the selection, and it is restored only if
        // still in range; for example, row 2 of 3 stays unselected once only two repositories are
        // left.
        final int selected = control.getSelectionIndex();
        control.removeAll();
        for (FileStatus repository : repositories) {
            // The review marker appears only when the options allow reviews and a change source
            // exists for the repository's path.
            final boolean reviewed = options.isShowReviews() && changeSources.forRepository(repository::getPath) != null;
            control.add(incomingChanges.describe(repository) + (reviewed ? " [" + Translations.get("Review") + "]" : ""));
        }
        if (selected >= 0 && selected < control.getItemCount()) {
            control.select(selected);
        }
        PanelContainer.reallocate(control);
        // Runs after the rows and the selection are restored, so the link follows the restored
        // selection.
        updateSnapshot();
    }
}
