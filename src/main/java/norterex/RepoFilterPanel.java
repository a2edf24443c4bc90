/*
 * Builds the repository list panel and places its parts with RepoPanelLayout. The filter field is
 * backed by a path filter and a repository search, with an optional obsolete link beside it. Below
 * them sit the repository table with its context menu and a link that selects obsolete
 * repositories. FilterKeyHandler routes the filter keys, and a registry listener stays attached
 * until the panel's event 12 handler removes it. addRepo and removeRepo report whether the table
 * changed.
 */
package norterex;

import com.miratra.norterex.Actions;
import com.miratra.norterex.AppContext;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Panel to display repos and filter them.
 */
final class RepoFilterPanel {

    final FileNode lock;

    final RepositoryRegistry repoRegistry;

    final Composite panel;
    final ControlHolder localRepoList;
    final RepoTable repoTable;
    final RepoSelection selection;
    final FilterRoot filterField;
    final Link obsoleteLink;
    @Nullable Runnable obsoleteAction;

    public RepoFilterPanel(@NotNull AppContext context, @NotNull StandardFrame frame, @NotNull Composite parent) {
        // Acquired first, because the path filter created below is built from it.
        lock = FileNode.acquire();

        repoRegistry = context.getRepoService().getRegistry();

        final AdminRootResolver resolver = context.getAdminRoots();
        final IgnoreRules ignoreRules = context.getIgnoreRules();
        final ExecutionMonitor monitor = context.getExecutionMonitor();
        final GitClient gitExecutable = context.getGitClient(false, frame.getCallback()).getGitExecutable();

        panel = Layouts.createComposite(parent);
        panel.setData("miratra.border", Boolean.FALSE);

        filterField = FilterRoot.create();
        final Control filter = filterField.addField("Filter by repository name or path", panel);

        final PathFilter filterKeys = RepositoryPanels.createFilter(ignoreRules, lock);
        // The same path filter goes to FilterKeyHandler, which ignores keys while the filter is
        // active.
        filterField.addFilter(filterKeys);

        obsoleteLink = new Link(panel, 0);
        obsoleteLink.setToolTipText(KeyStroke.of(SWT.MOD1, 13).format());
        // Hidden at first. The layout makes room for it, and narrows the filter, only while it is
        // visible.
        obsoleteLink.setVisible(false);
        obsoleteLink.addListener(13, event -> onObsoleteClicked());

        final StyleHolder styleHolder = new StyleHolder(LabelStyle.DEFAULT);
        repoTable = new RepoTable(styleHolder, repoRegistry, LabelStyle.DEFAULT);
        final Control tableControl = repoTable.createControl(panel);
        repoTable.initialize(resolver, ignoreRules);
        repoTable.refresh();
        repoTable.registerCommand(new ClearFilterAction(this));

        new FilterKeyHandler(this, filterField, filterKeys).install(true);

        final Label titleLabel = Layouts.createLabel("Local Repositories", panel);
        titleLabel.setFont(UiThread.getFonts().getDefault());

        localRepoList = ControlHolder.wrap(panel);

        final Link selectObsoleteLink = Layouts.createLink("<a>Select obsolete repositories</a>", event -> ObsoleteSelector.select(repoRegistry, repoTable), panel);
        panel.setLayout(new RepoPanelLayout(this, titleLabel, filter, selectObsoleteLink, tableControl));

        // frame the table with a one pixel line on top and on both sides
        panel.addListener(9, event -> {
            final Point psz = panel.getSize();
            final Point tloc = tableControl.getLocation();
            final Point tsz = tableControl.getSize();
            event.gc.setBackground(Colors.backgroundOf((Control)panel));
            // For a table at (10, 40) sized 200 by 100, this paints row 39 across the whole panel
            // width, and columns 9 and 210 for rows 40 to 139.
            event.gc.fillRectangle(0, tloc.y - 1, psz.x, 1);
            event.gc.fillRectangle(tloc.x - 1, tloc.y, 1, tsz.y);
            event.gc.fillRectangle(tloc.x + tsz.x, tloc.y, 1, tsz.y);
        });

        repoTable.setEmptyText(() -> {
            // The drag-drop hint shows only when the registry has no local and no remote
            // repositories. Any other empty table is put down to the filter.
            if (repoRegistry.getLocalRepos().size() + repoRegistry.getRemoteRepos().size() == 0) {
                return "No known repositories yet.\nDrag-drop existing repositories here.";
            }
            return "No known repository matches your filter.";
        });

        // Created once the filter control exists, because it takes that control as an argument.
        final RepoSearch search = new RepoSearch(this, filter, gitExecutable, monitor, ignoreRules, frame, context.getCommandRunner());
        filterField.addFilter(search);

        final RepoRegistryListener listener = new RepoRegistryListener(this, search);
        repoRegistry.addListener(listener);
        // Detaching the listener in this handler keeps the registry from holding it after the
        // event fires.
        panel.addListener(12, event -> repoRegistry.removeListener(listener));

        // Assigned last. The menu provider in populateMenu reads it each time the menu is built.
        selection = new RepoSelection(this);
    }

    public Control getPanel() {
        return panel;
    }

    public RepoSelection getSelectionModel() {
        return selection;
    }

    public void setStateListener(StateListener listener) {
        localRepoList.setStateListener(listener);
    }

    public void setOnChange(Runnable runnable) {
        repoTable.setOnChange(runnable);
    }

    public void setRepos(Set firstSet, Set secondSet) {
        repoTable.setRepos(firstSet, secondSet, new RefConsumer());
    }

    public void populateMenu(ItemFactory factory, RepositoryRegistry registry, UiContext callback) {
        final Command defaultCommand = createAction(factory, Actions.DEFAULT_REPOSITORY_ACTION);
        final Command secondaryCommand = createAction(factory, Actions.SECONDARY_REPOSITORY_ACTION);
        final Command primaryCommand = createAction(factory, Actions.PRIMARY_REPOSITORY_ACTION);
        final Command bottomCommand = createAction(factory, Actions.BOTTOM_REPOSITORY_ACTION);
        final Command generalCommand = createAction(factory, Actions.GENERAL_ACTION);

        final GroupMenuBuilder groupMenuBuilder = new GroupMenuBuilder(registry, callback);
        repoTable.registerDefaultCommand(defaultCommand, false);
        // The menu is rebuilt on demand. It shows default and primary, then move items for the
        // current primary and secondary selection, then secondary, then general and bottom, with
        // separators in between.
        repoTable.setMenuProvider(menu -> {
            menu.addDefault(defaultCommand);
            menu.addCommand(primaryCommand);
            groupMenuBuilder.addMoveItems(new MoveTargets(selection.getPrimary(), selection.getSecondary()), menu);
            menu.addSeparator();
            menu.addCommand(secondaryCommand);
            menu.addSeparator();
            menu.addCommand(generalCommand);
            menu.addCommand(bottomCommand);
        });
    }

    public void reset() {
        repoTable.clear();
    }

    /**
     * Returns false for a repository already shown, so callers learn whether a row was added;
     * removeRepo mirrors this for removal.
     */
    public boolean addRepo(@NotNull FileStatus repo) {
        if (repoTable.getRepos().contains(repo)) {
            return false;
        }
        repoTable.addRow(repo, repoTable.createNode(repo));
        return true;
    }

    public boolean removeRepo(@NotNull FileStatus repo) {
        if (!repoTable.getRepos().contains(repo)) {
            return false;
        }
        repoTable.removeRow(repo);
        return true;
    }

    public ReadResult getCurrentSelection() {
        // With no selected row, both parts of the result are null.
        final SelectedRow row = repoTable.getSelectedRow();
        if (row == null) {
            return new ReadResult(null, null);
        }
        return new ReadResult(row.getRepo(), row.getPath());
    }

    public void setSelectedRepos(Set repos) {
        repoTable.select(repos);
    }

    public void resetView() {
        filterField.clear();
        repoTable.flush();
    }

    final void onObsoleteClicked() {
        // Does nothing while no obsolete action is set. Otherwise focus leaves the filter and the
        // filter is emptied before the action runs.
        if (obsoleteAction != null) {
            Focus.clear(filterField.getControl());
            filterField.clear();

            obsoleteAction.run();
        }
    }

    /**
     * Every command made here is also registered with the table, as well as being returned for the
     * menu.
     */
    private Command createAction(ItemFactory factory, ActionKey key) {
        final Command command = factory.create(key);
        repoTable.registerCommand(command);
        return command;
    }
}
