/*
 * Builds and holds the command set of a repository window. Commands are registered under OptionKey
 * keys in a Commands map that keeps registration order, and many are also filed into per-Menu
 * lists that the getters and PopupMenuProvider lambdas hand to the views. The standard-mode
 * constructor registers the repository, branch, commit and working tree commands and installs the
 * window's menu bar, while the two-argument constructor starts with no commands at all. Key
 * lookups go through create, getText, getCommand and getAction, and getModelCommandHandler and
 * getStateListener re-evaluate the enabled state of every keyed command. The Mode flag backs
 * getWorkState, and the refresh listeners are passed to the browser action of the tab menu.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.Actions;
import com.miratra.norterex.AppContext;
import com.miratra.norterex.CommandIds;
import com.miratra.norterex.ContextProperties;
import com.miratra.norterex.SwitchCommandAction;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands of a repository window by their keys, its menus, the listeners of its refreshes and whether an operation
 * of it runs now.
 */
public final class DialogHost implements ItemFactory {
    /**
     * Refresh listeners. As a CopyOnWriteArrayList it never throws ConcurrentModificationException
     * when listeners are added while it is being iterated. This same list object is given to the
     * open-in-browser action in createTabListener.
     */
    final List<RefreshCallback> listeners = new CopyOnWriteArrayList<>();
    /**
     * Every command registered by key. create, getText, the get methods and both enabled-state
     * updaters read from here.
     */
    final Commands actions = new Commands();
    /**
     * Read only by getWorkState, which reports BUSY while it is active and IDLE otherwise.
     */
    final Mode mode = new Mode();
    @NotNull
    final RepositoryHandler repositoryHandler;
    @NotNull
    private final ActionHost actionHost;
    /**
     * Commands passed to register with shared set to true. isShared reads this set, and nothing in
     * this class removes from it.
     */
    private final Set<Command> shared = new HashSet<>();
    /**
     * For each menu, its commands in the order they were added. A menu that never received a
     * command has no entry here, and menu() turns that into an empty list. One command instance
     * may appear in several menus.
     */
    private final Map<Menu, List<Command>> menus = new EnumMap<>(Menu.class);
    /**
     * Exposed by getBranchesMenuExtras as an unmodifiable view, so callers see later changes to
     * this list but cannot make any themselves.
     */
    private final List<RefNode> branchesSelection = new ArrayList<>();

    /**
     * Sets only the two collaborators. The command map and the menus stay empty until register is
     * called or the standard constructor fills them.
     */
    public DialogHost(@NotNull ActionHost actionHost, @NotNull RepositoryHandler repositoryHandler) {
        this.actionHost = actionHost;
        this.repositoryHandler = repositoryHandler;
    }

    /** The commands of a repository window in standard mode; a repository that a command names opens in its tabs. */
    public DialogHost(@NotNull StandardFrame frame, @NotNull AppContext context, @NotNull ActionHost actionHost, @NotNull RepoFilterPanel repositoryPanel,
                      @NotNull ToolPanel toolPanel, @NotNull RepoControlsManager repositoryManager, @NotNull ProviderRegistry providers,
                      @NotNull ContextProperties properties) {
        // Delegating first sets actionHost and repositoryHandler. The lambda is the
        // RepositoryHandler: it passes the repository both as the one-element set and as the
        // second argument of openRepositories.
        this(actionHost, repository -> frame.openRepositories(Set.of(repository), repository, true, false));
        // These four commands are registered by key only and go into no menu.
        // registerBranchCommands fetches the Fetch command under BRANCHES_COMMAND with
        // actions.get, which throws IllegalStateException if the key is missing, so these lines
        // must run before that call.
        actions.register(ActionIds.GRAPH_FILES_DEFAULT, new ActionCommand("Show Changes", new ShowDiffAction(actionHost), actionHost));
        actions.register(ActionIds.BRANCHES_COMMAND, new ActionCommand("Fetch", new FetchAction(actionHost), actionHost));
        actions.register(ActionIds.STASH_COMMAND, new ActionCommand("Stash", new StashAction(actionHost), actionHost));
        actions.register(ActionIds.STASH_ACTION, new ActionCommand("Pop Latest Stash", new StashPopAction(actionHost), actionHost));
        // Each menu list keeps insertion order. Because of this, the branch commands come before
        // the working tree commands, and both come before the hosting and pull request commands
        // added below. For example, HISTORY lists rebase and push-branch before
        // history.openInHosting.
        registerBranchCommands();
        registerWorkingTreeCommands();
        // Open Submodule is placed in the working tree menu after every command that
        // registerWorkingTreeCommands added there.
        addBranchCommand(CommandIds.OPEN_SUBMODULE, new ActionCommand("Open Submodule", new OpenSubmoduleAction(frame.createSubmoduleOpener(), actionHost), actionHost), Menu.WORKING_TREE);
        // The two Open in Browser commands differ only in the flag passed to
        // OpenInHostingRefAction: true for the graph menu and false for the branches menu.
        addBranchCommand("commit.openInHosting", new ActionCommand("Open in Browser", new OpenInHostingRefAction(actionHost, providers, true), actionHost), Menu.GRAPH);
        addBranchCommand(CommandIds.OPEN_IN_GITHUB_BRANCH, new ActionCommand("Open in Browser", new OpenInHostingRefAction(actionHost, providers, false), actionHost), Menu.BRANCHES);
        addBranchCommand("history.openInHosting", new OpenInHostingHistoryAction(actionHost, providers), Menu.HISTORY);
        // These actions are Commands themselves, so their titles are set here before registration.
        // The ActionCommand wrappers take their label in the constructor instead.
        final Command closePullRequest = new ClosePullRequestAction(actionHost, providers, false);
        closePullRequest.setTitle("Close Pull Request");
        addBranchCommand(CommandIds.CLOSE_PULL_REQUEST, closePullRequest, Menu.HISTORY);
        final Command fetchPullRequest = new FetchPullRequestAction(actionHost);
        fetchPullRequest.setTitle("Fetch Pull Request");
        addBranchCommand(CommandIds.FETCH_PULL_REQUEST, fetchPullRequest, Menu.HISTORY);
        final Command dropPullRequestData = new DropLocalPullRequestDataAction(actionHost);
        dropPullRequestData.setTitle("Drop Local Pull Request Data");
        addBranchCommand(CommandIds.DROP_LOCAL_PULL_REQUEST_DATA, dropPullRequestData, Menu.HISTORY);
        addBranchCommand(CommandIds.CREATE_PULL_REQUEST, new ActionCommand("Create Pull Request", new CreatePullRequestAction(actionHost, providers, false), actionHost), Menu.HISTORY);
        addBranchCommand(CommandIds.OPEN_IN_GITHUB_FILE, new ActionCommand("Open in Browser", new OpenInHostingLinkAction(actionHost, providers), actionHost), Menu.GRAPH_FILES);

        // These values are captured by the lambdas below. Each lambda reads the selection and the
        // selected tab when it runs, not when it is built, so a command always acts on the state
        // at the moment it is used.
        final UiContext ui = frame.getUiContext();
        final RepositoryRegistry registry = context.getRepositoryRegistry();
        final RepoSelection selection = repositoryPanel.getSelectionModel();
        final Command open = command("Open Repository...", () -> context.getOpener().open(frame, null));
        final Command clone = command("Clone...", () -> context.getFallbackOpener().open(null, frame));
        // Close acts only on the selected tab. With no tab selected it does nothing.
        final Command close = command("Close", () -> {
            final FilePair tab = frame.getSelectedTab();
            if (tab != null) {
                frame.closeRepositories(Set.of(tab));
            }
        });
        // Refresh calls applySelection(true, empty set, DEFAULT) on the controls of the selected
        // tab. With no tab selected, or no controls for it, nothing happens.
        final Command refresh = command("Refresh", () -> {
            final RepositoryController controls = getSelectedControls(frame, repositoryManager);
            if (controls != null) {
                controls.applySelection(true, Set.of(), NotifyMode.DEFAULT);
            }
        });
        // Settings needs the repository paths of the current state. If there is no tab, no
        // controls or a null model, the command does nothing.
        final Command settings = command("Repository Settings...", () -> {
            final RepositoryController controls = getSelectedControls(frame, repositoryManager);
            final Model model = controls != null ? controls.getCurrentState().getRepoPaths() : null;
            if (model != null) {
                RepositorySettings.showRepositorySettings(model, false, context.getLicenseInfo(), ui);
            }
        });
        // The method references evaluate createForSelection and createForAll right here. As a
        // result, one CommitFilterCommand of each kind, each with an empty DialogCallback, serves
        // every later run.
        final GitExecutableConfig git = context.getSettings().getGitSettingsValue();
        final Command editConfig = command("Edit Config...", CommitFilterCommand.createForSelection(actionHost, git, new DialogCallback() { })::execute);
        final Command editGlobalConfig = command("Edit Global Config...", CommitFilterCommand.createForAll(actionHost, git, new DialogCallback() { })::execute);
        // Preferences and support come ready-made from their own factories rather than from
        // command().
        final Command preferences = PreferencesAction.createAction(context.getPreferencesContext(), ui);
        final Command customizeToolbar = command("Customize Toolbar...", () -> context.showPreferences(true, ui));
        final Command support = ContactSupportAction.createSupportAction(context.getSupportContext(), ui);
        // Each run reads the license source's current state and opens a new LicenseRecheckDialog
        // built from it.
        final Command register = command("Register License...", () -> {
            final LicenseSource source = context.getLicenseSource();
            new LicenseRecheckDialog(source.getLicenseState(), source, context.getLicenseInfo(), context.getSessionContext(), context.getExecutor(), ui).open();
        });
        // Exit runs whatever the tray handler does, because the handler is passed as the command's
        // Runnable.
        final Command exit = command("Exit", context.getTrayHandler());
        // Log passes the selected tab's source path, as a string, to the window manager with true.
        // With no tab selected it does nothing.
        final Command log = command("Log", () -> {
            final FilePair tab = frame.getSelectedTab();
            if (tab != null) {
                context.getWindowManager().openRepository(tab.getSource().toString(), true);
            }
        });
        // The two worktree commands go into the working tree menu without a key, so create,
        // getCommand and getText cannot find them.
        final Command addWorktree = new FileRecordingOperation(actionHost, frame);
        addWorktree.setLabel("Add Worktree...");
        addToMenus(addWorktree, Menu.WORKING_TREE);
        final Command removeWorktree = new PathChangeOperation(actionHost);
        removeWorktree.setLabel("Remove Worktree");
        addToMenus(removeWorktree, Menu.WORKING_TREE);
        // Customize Toolbar is both an item of the Edit menu and registered by key, so lookups by
        // CUSTOMIZE_TOOLBAR return that same instance.
        actions.register(ActionIds.CUSTOMIZE_TOOLBAR, customizeToolbar);
        // a click on a branch of the history view shows it in the graph, one on HEAD the working tree
        actions.register(OptionKey.of(SwitchCommandAction.DEFAULT), command("Show in Log", () -> {
            // The controls are looked up before the view switches to the history graph.
            // showHistorySelection runs only when a selected tab has controls.
            final RepositoryController controls = getSelectedControls(frame, repositoryManager);
            actionHost.showView(RepositoryView.history, PanelKind.graph);
            if (controls != null) {
                controls.showHistorySelection();
            }
        }));
        // Switches to the working tree view with its files panel and needs no selection.
        actions.register(OptionKey.of(SwitchCommandAction.FOR_CURRENT_ENTRY), command("Show Working Tree", () -> actionHost.showView(RepositoryView.wt, PanelKind.wtFiles)));

        // Open does nothing for an empty primary selection. Otherwise it opens all the selected
        // repositories and passes the first one as the second argument.
        actions.register(OptionKey.of(Actions.DEFAULT_REPOSITORY_ACTION.id()), command("Open", () -> {
            final List<FileStatus> repositories = selection.getPrimary();
            if (!repositories.isEmpty()) {
                frame.openRepositories(new HashSet<>(repositories), repositories.getFirst(), true, false);
            }
        }));
        // Close only removes the selected repositories from the frame. Remove also drops them from
        // the registry and then saves it, so the save runs after the removal.
        actions.register(OptionKey.of(Actions.PRIMARY_REPOSITORY_ACTION.id()), command("Close", () -> frame.removeRepositories(new HashSet<>(selection.getPrimary()))));
        actions.register(OptionKey.of(Actions.SECONDARY_REPOSITORY_ACTION.id()), command("Remove", () -> {
            final Set<FileStatus> repositories = new HashSet<>(selection.getPrimary());
            frame.removeRepositories(repositories);
            registry.remove(repositories, Set.of());
            registry.save();
        }));
        // A parent group is used only when exactly one group is selected; with zero or two
        // selected, the parent is null. The selected repositories are moved into the new group
        // only when the dialog returns OK and the group name is not null.
        actions.register(OptionKey.of(Actions.GENERAL_ACTION.id()), command("Add Group...", () -> {
            final List<RepositoryGroup> groups = selection.getSecondary();
            final RepositoryGroup parent = groups.size() == 1 ? groups.getFirst() : null;
            final AddGroupDialog dialog = new AddGroupDialog(parent, registry, ui);
            if (dialog.open() == AbstractDialog.OK && dialog.getGroupName() != null) {
                registry.moveRepositories(selection.getPrimary(), registry.addGroup(parent, dialog.getGroupName()));
            }
        }));
        // The bottom action of the repository list is the same Open Repository instance that
        // appears in the menu bar.
        actions.register(OptionKey.of(Actions.BOTTOM_REPOSITORY_ACTION.id()), open);

        // The install callback fills the menu bar with Repository, Edit and Help, and adds Debug
        // only when DebugFlags.extended is set at the time the callback runs.
        ControlHolder.of(frame.getShell()).install(menu -> {
            final MenuBuilder repository = menu.addSubmenu("Repository");
            repository.add(open);
            repository.add(clone);
            repository.add(close);
            repository.addSeparator();
            repository.add(refresh);
            repository.add(settings);
            repository.add(editConfig);
            repository.add(editGlobalConfig);
            repository.add(log);
            repository.addSeparator();
            repository.add(exit);
            final MenuBuilder edit = menu.addSubmenu("Edit");
            edit.add(preferences);
            edit.add(customizeToolbar);
            final MenuBuilder help = menu.addSubmenu("Help");
            help.fill(support);
            help.add(register);
            if (DebugFlags.extended) {
                // Both suppliers read the action state or context each time they are called and
                // return null when there is none. The debug action can therefore be built before
                // any repository is shown.
                final Command markTopCommits = new MarkTopCommitsAction(() -> actionHost.getActionState().context != null ? actionHost.getActionState().context.getModel() : null,
                        () -> actionHost.getActionContext() != null ? actionHost.getActionContext().getRefreshSink() : null);
                markTopCommits.setTitle("Mark Top Commits with @ai");
                final MenuBuilder debug = menu.addSubmenu("Debug");
                debug.add(markTopCommits);
                // Runs a new EndlessCommandAction against the current refresh sink, and does
                // nothing when there is no action context.
                debug.add(command("Start Endless Command", () -> {
                    if (actionHost.getActionContext() != null) {
                        new EndlessCommandAction(actionHost.getActionContext().getRefreshSink()).run();
                    }
                }));
                debug.add(new LogOpenRepositoriesAction(new RepoReader(null)));
            }
        });
    }

    @Nullable
    private static RepositoryController getSelectedControls(@NotNull StandardFrame frame, @NotNull RepoControlsManager repositoryManager) {
        final FilePair tab = frame.getSelectedTab();
        return tab != null ? repositoryManager.getControls(tab, false) : null;
    }

    @NotNull
    private static Command command(@NotNull String label, @NotNull Runnable work) {
        return new Command(label) {
            @Override
            protected void execute() {
                work.run();
            }
        };
    }

    @Nullable
    @Override
    public Command create(@NotNull OptionKey key) {
        return actions.find(key);
    }

    @NotNull
    @Override
    public String getText(@NotNull OptionKey key) {
        final Command command = actions.find(key);
        final String label = command != null ? command.getLabel() : null;
        return label != null ? label : key.getKey();
    }

    /**
     * The context menu of the repository tabs: for the tab of the repository the window shows, opens the repository's
     * page on its hosting provider.
     */
    @NotNull
    public MenuDetectListener createTabListener(@NotNull ProviderRegistry providers) {
        // The provider model, the executor and the browser action are built once per call, and
        // every menu the returned listener shows shares them.
        final UiContext uiContext = actionHost.getUiContext();
        // a provider chosen in Provider Selection: the repository's hosting data is read anew through it
        final ProviderSelectionModel providerModel = new ProviderSelectionModel(AppContextServices.of(actionHost.getAppContext()), actionHost,
                providers, item -> {
                    // Only a RepositoryViewState item is refreshed, with a set holding just its
                    // own file status. onChanged runs for every item, whatever its type.
                    if (item instanceof RepositoryViewState selected) {
                        selected.refreshNow(Set.of(selected.getFileStatus()));
                    }
                    actionHost.onChanged();
                }, uiContext);
        // Reports true once the UI context has no shell or its shell is disposed. It is given to
        // the browser action as its CallbackExecutor.
        final CallbackExecutor executor = () -> uiContext.getShell() == null || uiContext.getShell().isDisposed();
        final OpenInBrowserAction openInBrowser = OpenInBrowserAction.create(actionHost, providers, providerModel, listeners, executor);
        // The menu appears only for a FilePair tab whose source equals the source of the current
        // context's file pair. A different tab, an item that is not a FilePair, or no context at
        // all returns without showing a menu.
        return (item, x, y, control) -> {
            final RepositoryViewState context = actionHost.getContext();
            if (context == null || !(item instanceof FilePair tab) || !tab.getSource().equals(context.getFilePair().getSource())) {
                return;
            }
            // Entries appear in this order: the browser action, then its submenu under the same
            // label when getSubmenu is not null, then Copy Path for the tab.
            PopupMenus.showMenuAt((menu, at) -> {
                final MenuBuilder builder = new MenuBuilder(false, menu);
                builder.add(openInBrowser);
                final Selectable submenu = openInBrowser.getSubmenu();
                if (submenu != null) {
                    submenu.fillMenu(builder.addSubmenu(openInBrowser.getLabel()));
                }
                builder.add(new CopyAction(this, "Copy Path", tab));
            }, new Point(x, y), control);
        };
    }

    @NotNull
    public ActionHost getActionHost() {
        return actionHost;
    }

    /**
     * Listeners are stored as given, and adding the same listener twice keeps two entries.
     */
    public void addListener(@NotNull RefreshCallback listener) {
        listeners.add(listener);
    }

    /**
     * @param shared whether the views of the working tree and of the Index offer the command too
     */
    public void register(@NotNull OptionKey key, @NotNull Command command, boolean shared) {
        actions.register(key, command);
        if (shared) {
            this.shared.add(command);
        }
    }

    /** Updates the state of the commands when the model of the repository changed. */
    @NotNull
    public Runnable getModelCommandHandler() {
        // Each run of the returned Runnable walks the keyed commands in registration order and
        // calls updateEnabled on each one.
        return () -> actions.forEach(Command::updateEnabled);
    }

    /** The factory of the menu items, this host itself. */
    @NotNull
    public ItemFactory getMenu() {
        return this;
    }

    @NotNull
    public Commands getCommands() {
        return actions;
    }

    @NotNull
    public Command getCommand(@NotNull OptionKey key) {
        return actions.get(key);
    }

    @NotNull
    public Command getAction(@NotNull String id) {
        // Wraps the id with OptionKey.of. An unknown id throws IllegalStateException, exactly as
        // getCommand does.
        return actions.get(OptionKey.of(id));
    }

    @NotNull
    public Command getStashCommand() {
        // With the standard constructor this is Pop Latest Stash under STASH_ACTION. A host built
        // with the two-argument constructor throws here unless that key was registered.
        return actions.get(ActionIds.STASH_ACTION);
    }

    public boolean isShared(@NotNull Command command) {
        // True only for commands that register received with shared set to true.
        return shared.contains(command);
    }

    @NotNull
    public List<Command> getWorkingTreeMenu() {
        // Each of these getters returns an unmodifiable view of its menu list, or an empty list.
        // The standard constructor adds nothing to the extras, toolbar or tracking menus, so those
        // stay empty unless something else fills them.
        return menu(Menu.WORKING_TREE);
    }

    @NotNull
    public List<Command> getWorkingTreeMenuExtras() {
        return menu(Menu.WORKING_TREE_EXTRAS);
    }

    @NotNull
    public List<Command> getWorkingTreeToolbar() {
        return menu(Menu.WORKING_TREE_TOOLBAR);
    }

    @NotNull
    public List<Command> getWorkingTreeToolbarExtras() {
        return menu(Menu.WORKING_TREE_TOOLBAR_EXTRAS);
    }

    @NotNull
    public List<Command> getTrackingMenu() {
        return menu(Menu.TRACKING);
    }

    @NotNull
    public List<Command> getTrackingMenuExtras() {
        return menu(Menu.TRACKING_EXTRAS);
    }

    @NotNull
    public PopupMenuProvider getHistoryMenu() {
        // Unlike the list getters, the history and branches menus come as providers. They fill a
        // builder when the menu opens and update each command's enabled state first.
        return builder -> addMenu(builder, Menu.HISTORY);
    }

    @NotNull
    public List<Command> getHistoryMenuExtras() {
        return menu(Menu.HISTORY_EXTRAS);
    }

    @NotNull
    public PopupMenuProvider getBranchesMenu() {
        return builder -> addMenu(builder, Menu.BRANCHES);
    }

    /** The branch entries that the branches view selects when it opens. */
    @NotNull
    public Collection<RefNode> getBranchesMenuExtras() {
        // Returns a live read-only view of branchesSelection, not a copy.
        return Collections.unmodifiableList(branchesSelection);
    }

    @NotNull
    public List<Command> getGraphFilesCommands() {
        return menu(Menu.GRAPH_FILES);
    }

    /** The context menu entries of the graph: the commands on commits, then those that the action adds for the current selection. */
    @NotNull
    public PopupMenuProvider createGraphCommand(@NotNull BiConsumer<RepositoryViewState, TaskSink> action) {
        return builder -> {
            // The context is read when the menu opens. Without a context the menu gets no entries
            // at all, not even the registered graph commands.
            final RepositoryViewState context = actionHost.getActionState().context;
            if (context != null) {
                addMenu(builder, Menu.GRAPH);
                // The action adds its own entries after the registered graph commands, using
                // builder::add as its TaskSink.
                action.accept(context, builder::add);
            }
        };
    }

    /** The context menu entries of the files of the graph that the action adds for the current selection. */
    @NotNull
    public PopupMenuProvider createFilesCommand(@NotNull BiConsumer<RepositoryViewState, TaskSink> action) {
        return builder -> {
            final RepositoryViewState context = actionHost.getActionState().context;
            if (context != null) {
                // Unlike createGraphCommand, no registered menu is added here; only the entries
                // that the action supplies appear.
                action.accept(context, builder::add);
            }
        };
    }

    @NotNull
    public List<Command> createLogCommands(@NotNull WorkingTreeDiffView view, @NotNull UiContext uiContext) {
        // Every call builds a new Copy Diff command that copies the given view's diff to the
        // clipboard.
        return List.of(createCopyCommand(view));
    }

    @NotNull
    public List<Command> createCommitFilesCommands(@NotNull CommitFilesView view, @NotNull UiContext uiContext) {
        return List.of(createCopyCommand(view));
    }

    @NotNull
    private static Command createCopyCommand(@NotNull FileDiffView view) {
        return new Command("Copy Diff") {
            @Override
            protected void execute() {
                view.copyToClipboard();
            }
        };
    }

    /** Commits what is staged in the repository of the working tree view with the message of the view. */
    @NotNull
    public List<Command> createStagingCommands(@NotNull StagingView view) {
        // the commit panel of the view commits; the command leads to its message
        return List.of(new Command("Commit") {
            @Override
            protected void execute() {
                view.setFocus();
            }
        });
    }

    // The branch and commit commands of the context menus of the graph and of the history and branches views.
    private void registerBranchCommands() {
        final RevertConfig revertConfig = new RevertConfig() {
            // Each call reads the current action context, so the sink belongs to whichever
            // repository is active when the revert runs. AssertUtil.notNull is applied to that
            // context before getRefreshSink is called.
            @NotNull
            @Override
            public GitClient createGitClient(boolean verbose, @Nullable UiContext uiContext) {
                return actionHost.getAppContext().createGitClient(verbose, uiContext);
            }

            @NotNull
            @Override
            public RefreshSink getRefreshSink() {
                return AssertUtil.notNull(actionHost.getActionContext()).getRefreshSink();
            }
        };
        final RebaseAction rebase = new RebaseAction(actionHost);
        rebase.setDisplayName("Rebase onto Selected");
        // Reuses the Fetch command that the constructor registered under BRANCHES_COMMAND, so that
        // registration must happen before this method runs.
        final Command fetch = actions.get(ActionIds.BRANCHES_COMMAND);
        final Command pushBranch = new ActionCommand("Push Branch", new StageFileAction(actionHost), actionHost);
        final Command push = new ActionCommand("Push", new PushCountLabel(actionHost), actionHost);
        addBranchCommand("branches.rebase", rebase, Menu.HISTORY, Menu.BRANCHES);
        addBranchCommand("branches.push", pushBranch, Menu.HISTORY, Menu.BRANCHES);
        addBranchCommand("branches.remoteProperties", new RemotePropertiesAction(actionHost), Menu.BRANCHES);
        addBranchCommand("branches.fetchAll", new ActionCommand("Fetch All", new FetchAllAction(actionHost), actionHost), Menu.HISTORY, Menu.BRANCHES);
        final Command pullHead = new ActionCommand("Pull", new PullBranchAction(actionHost), actionHost);
        // This one-element array lets the Pull lambda refer to the PullSubmenu it is passed into,
        // because that object exists only after its constructor returns. Slot 0 is filled on the
        // line after construction, before any command can run.
        final PullSubmenu[] pullMenu = new PullSubmenu[1];
        // the working tree view pulls its head, the other views the current branch from its tracked remote
        final PullSubmenu pull = new PullSubmenu(command("Pull", () -> (pullHead.isAvailable() ? pullHead : pullMenu[0]).run()), fetch, () -> false, actionHost);
        pullMenu[0] = pull;
        pull.setTitle("Pull");
        addBranchCommand("branches.pull", pull, Menu.HISTORY, Menu.BRANCHES);
        addBranchCommand("branches.copyName", new ActionCommand("Copy Name", new CopyBranchNameAction(actionHost), actionHost), Menu.BRANCHES);
        // This anonymous command is hidden unless CodexOpenAction.hasAgent accepts the model. It
        // is available only when a branch is selected and CodexOpenAction.hasCodexTarget accepts
        // that branch together with its upstream.
        addBranchCommand("branches.openInCodex", new Command("Open in Codex") {
            @Override
            public boolean isVisible() {
                final RepositoryViewState context = actionHost.getContext();
                return context != null && CodexOpenAction.hasAgent(context.getModel());
            }

            @Override
            protected boolean isAvailable() {
                final RepositoryViewState context = actionHost.getContext();
                final RefData ref = context != null ? context.getRefSelection().getBranchData() : null;
                return ref != null && CodexOpenAction.hasCodexTarget(ref.getRef(), context.getModel().getRemoteInfo().getUpstreamOf(ref.getRef()), context.getModel());
            }

            @Override
            protected void execute() {
                final RepositoryViewState context = actionHost.getContext();
                // execute checks isAvailable again first. A true result means the context and its
                // branch data were both present when it was checked.
                if (isAvailable()) {
                    final Branch branch = context.getRefSelection().getBranchData().getRef();
                    CodexOpenAction.openCodex(branch, context.getModel().getRemoteInfo().getUpstreamOf(branch), context.getModel());
                }
            }
        }, Menu.BRANCHES);
        // Push is placed in three menus as one shared instance, so a single updateEnabled call
        // sets its state in all three.
        addBranchCommand("commit.push", push, Menu.GRAPH, Menu.HISTORY, Menu.BRANCHES);
        addBranchCommand(CommandIds.COPY_ID, AbstractCopyAction.createIdCopy(actionHost, actionHost.getAppContext()), Menu.GRAPH);
        addBranchCommand(CommandIds.COPY_NAME, AbstractCopyAction.createNameCopy(actionHost, actionHost.getAppContext()), Menu.GRAPH, Menu.WORKING_TREE);
        addBranchCommand("commit.copySubject", AbstractCopyAction.createSubjectCopy(actionHost, actionHost.getAppContext()), Menu.GRAPH);
        addBranchCommand("commit.rebase", new RebaseSelectedAction(actionHost), Menu.GRAPH);
        addBranchCommand(CommandIds.CHECKOUT, new SelectedCommitAction("Check Out...", actionHost, SelectedCommitAction::checkout), Menu.GRAPH);
        addBranchCommand(CommandIds.MERGE, new SelectedCommitAction("Merge...", actionHost, SelectedCommitAction::merge), Menu.GRAPH);
        addBranchCommand(CommandIds.RESET, new SelectedCommitAction("Reset...", actionHost, SelectedCommitAction::reset), Menu.GRAPH);
        addBranchCommand(CommandIds.CHERRY_PICK, new SelectedCommitAction(CherryPickTexts.getTitle(), actionHost, SelectedCommitAction::cherryPick), Menu.GRAPH);
        addBranchCommand("commit.revert", new SelectedCommitAction("Revert Commit...", actionHost, SelectedCommitAction::revert), Menu.GRAPH);
        addBranchCommand(CommandIds.BRANCH_RENAME, new SelectedCommitAction("Rename Branch...", actionHost, SelectedCommitAction::renameBranch), Menu.GRAPH);
        addBranchCommand(CommandIds.BRANCH_DELETE, new SelectedCommitAction("Delete Branch...", actionHost, SelectedCommitAction::deleteBranch), Menu.GRAPH);
        addBranchCommand("commit.setUpstream", new SelectedCommitAction("Set Upstream...", actionHost, SelectedCommitAction::setUpstream), Menu.GRAPH);
        addBranchCommand(CommandIds.ADD_TAG, new SelectedCommitAction(BranchTexts.getAddTagLabel(), actionHost, SelectedCommitAction::addTag), Menu.GRAPH);
        addBranchCommand("commit.deleteTag", new SelectedCommitAction("Delete Tag...", actionHost, SelectedCommitAction::deleteTag), Menu.GRAPH);
        final Command selectParent = RefTargetAction.createRefAction(actionHost.getAppContext().getDateFormats(), actionHost);
        selectParent.setTitle("Select Parent Commit");
        addBranchCommand(CommandIds.SELECT_PARENT_COMMIT, selectParent, Menu.GRAPH);
        final Command selectChild = RefTargetAction.createTargetAction(actionHost.getAppContext().getDateFormats(), actionHost);
        selectChild.setTitle("Select Child Commit");
        addBranchCommand(CommandIds.SELECT_CHILD_COMMIT, selectChild, Menu.GRAPH);
        addBranchCommand("commit.revertFile", new ActionCommand("Revert File", new RevertCommitAction(revertConfig, actionHost), actionHost), Menu.GRAPH);
        addBranchCommand("commit.editMessage", new EditMessageAction(actionHost), Menu.GRAPH);
        addBranchCommand("commit.editAuthor", new EditAuthorAction(actionHost), Menu.GRAPH);
        addBranchCommand("commit.squash", new SquashCommitsAction(actionHost), Menu.GRAPH);
        addBranchCommand("commit.split", new SplitCommitAction(actionHost), Menu.GRAPH);
        addBranchCommand("commit.batchEdit", new BatchEditAction(actionHost), Menu.GRAPH);
        // Both the check and the run build a new ModifyCommitsCommand from the action context with
        // the same key string. The check asks isApplicable on the selection, and the run calls
        // modify on it.
        addBranchCommand("commit.modifyCommits", new CommitActionBase("Modify Commits Step by Step", actionHost) {
            @Override
            protected boolean isEnabledFor(@NotNull CommitSelection selection, @NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
                return new ModifyCommitsCommand(actionContext.getEnvironment(), actionContext.getApp(), "action.modifyCommits.std").isApplicable(selection);
            }

            @Override
            protected void performOn(@NotNull CommitSelection selection, @NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
                new ModifyCommitsCommand(actionContext.getEnvironment(), actionContext.getApp(), "action.modifyCommits.std").modify(selection);
            }
        }, Menu.GRAPH);
        addBranchCommand("commit.addNote", new ActionCommand("Add Note", new BranchCheck(actionHost), actionHost), Menu.GRAPH);
        addBranchCommand("commit.removeNote", new ActionCommand("Remove Note", new ExtensionCheck(actionHost), actionHost), Menu.GRAPH);
        // Git-Flow commands: start and finish for features, releases and hotfixes, and start only
        // for support branches. The finish action's flag is true for releases and false for
        // hotfixes.
        addBranchCommand(CommandIds.GIT_FLOW_START_FEATURE, new ActionCommand("Git-Flow: Start Feature...", new GitFlowStartFeatureAction(actionHost), actionHost), Menu.GRAPH);
        addBranchCommand(CommandIds.GIT_FLOW_FINISH_FEATURE, new ActionCommand("Git-Flow: Finish Feature", new GitFlowFinishFeatureAction(actionHost), actionHost), Menu.GRAPH);
        addBranchCommand(CommandIds.GIT_FLOW_START_RELEASE, new ActionCommand("Git-Flow: Start Release...", new GitFlowStartBranchAction("Release", actionHost), actionHost), Menu.GRAPH);
        addBranchCommand(CommandIds.GIT_FLOW_FINISH_RELEASE, new ActionCommand("Git-Flow: Finish Release", new GitFlowFinishBranchAction(true, actionHost), actionHost), Menu.GRAPH);
        addBranchCommand(CommandIds.GIT_FLOW_START_HOTFIX, new ActionCommand("Git-Flow: Start Hotfix...", new GitFlowStartBranchAction("Hotfix", actionHost), actionHost), Menu.GRAPH);
        addBranchCommand(CommandIds.GIT_FLOW_FINISH_HOTFIX, new ActionCommand("Git-Flow: Finish Hotfix", new GitFlowFinishBranchAction(false, actionHost), actionHost), Menu.GRAPH);
        addBranchCommand(CommandIds.GIT_FLOW_START_SUPPORT_BRANCH, new ActionCommand("Git-Flow: Start Support Branch...", new GitFlowStartBranchAction("Support Branch", actionHost), actionHost), Menu.GRAPH);
        addBranchCommand(CommandIds.INTEGRATE_MAIN, new ActionCommand("Integrate Main", new IntegrateMainAction(actionHost), actionHost), Menu.GRAPH);
    }

    // The file and submodule commands of the context menu of the working tree view.
    private void registerWorkingTreeCommands() {
        // Stage acts only in the working tree view, and only when both the context and the action
        // context are present. Each selected file is paired with the model in a NodeInfo, and one
        // StageTask runs for all of them. An empty selection runs nothing.
        addBranchCommand("workingTree.stage", command("Stage", () -> {
            final ActionState state = actionHost.getActionState();
            if (state.context != null && state.actionContext != null && state.context.getView() == RepositoryView.wt) {
                final List<NodeInfo> nodes = new ArrayList<>();
                for (FilePath file : state.context.getFileSelection().getFiles()) {
                    nodes.add(new NodeInfo(state.context.getModel(), file));
                }
                if (!nodes.isEmpty()) {
                    state.actionContext.getRunner().run(new FrameActions.StageTask(nodes), new TaskOptions("Stage"));
                }
            }
        }), Menu.WORKING_TREE);
        addBranchCommand("workingTree.unstage", new ActionCommand("Unstage", new UnstageAllAction(actionHost), actionHost), Menu.WORKING_TREE);
        addBranchCommand("workingTree.discard", new ActionCommand("Discard...", new DiscardChangesAction(actionHost), actionHost), Menu.WORKING_TREE);
        // Acts only when exactly one file is selected; with none, or with two, it does nothing. It
        // builds a throwaway ActionCommand with an empty label around that file and executes it
        // immediately.
        addBranchCommand("workingTree.compareWithRevision", command("Compare with Revision", () -> {
            final ActionState state = actionHost.getActionState();
            final List<FilePath> files = state.context != null ? state.context.getFileSelection().getFiles() : List.of();
            if (files.size() == 1) {
                new ActionCommand("", new CompareWithRevisionAction(new NodeInfo(state.context.getModel(), files.getFirst()), actionHost), actionHost).execute();
            }
        }), Menu.WORKING_TREE);
        addBranchCommand("workingTree.ignore", new ActionCommand(IgnoreTexts.getTitle(), new IgnoreFileAction(actionHost), actionHost), Menu.WORKING_TREE);
        addBranchCommand("workingTree.revertFile", new ActionCommand("Revert File Changes of Commit", new RevertFileAction(actionHost), actionHost), Menu.WORKING_TREE);
        addBranchCommand("workingTree.selectRevision", new ActionCommand("Select Branch Commit in Log", new SelectRevisionAction(actionHost), actionHost), Menu.WORKING_TREE);
        addBranchCommand("workingTree.push", new ActionCommand("Push Selected Repository", new PushBranchAction(actionHost), actionHost), Menu.WORKING_TREE);
        // The submodule commands appear in this menu order: synchronize, unregister, deinitialize,
        // deactivate, initialize. The initialize action receives a filter that accepts every
        // entry.
        addBranchCommand("workingTree.submoduleSync", new ActionCommand("Synchronize Submodule", new FileTransferOperation(actionHost), actionHost), Menu.WORKING_TREE);
        addBranchCommand("workingTree.submoduleUnregister", new ActionCommand("Unregister Submodule", new FileStatusOperation(actionHost), actionHost), Menu.WORKING_TREE);
        addBranchCommand("workingTree.submoduleDeinit", new ActionCommand("Deinitialize Submodule", new UnstageHunkAction(actionHost), actionHost), Menu.WORKING_TREE);
        addBranchCommand("workingTree.submoduleDeactivate", new ActionCommand("Deactivate Submodule", new StageHunkAction(actionHost), actionHost), Menu.WORKING_TREE);
        addBranchCommand("workingTree.submoduleInit", new ActionCommand("Initialize Submodule", new PatchApplyOperation(entry -> true, actionHost), actionHost), Menu.WORKING_TREE);
    }

    /**
     * Registers the command under OptionKey.of(id), replacing any earlier command with that id,
     * then appends it to each listed menu. With no menus listed, it is only registered.
     */
    private void addBranchCommand(@NotNull String id, @NotNull Command command, @NotNull Menu... menus) {
        actions.register(OptionKey.of(id), command);
        addToMenus(command, menus);
    }

    /**
     * computeIfAbsent creates a menu's list the first time that menu is used. Listing the same
     * menu twice adds the command twice.
     */
    private void addToMenus(@NotNull Command command, @NotNull Menu... menus) {
        for (Menu menu : menus) {
            this.menus.computeIfAbsent(menu, key -> new ArrayList<>()).add(command);
        }
    }

    /**
     * For each command it updates the enabled state, adds the command, and, if the command is
     * Selectable, lets it fill a submenu named after its label.
     */
    private void addMenu(@NotNull MenuBuilder builder, @NotNull Menu menu) {
        for (Command command : menu(menu)) {
            command.updateEnabled();
            builder.add(command);
            if (command instanceof Selectable selectable) {
                selectable.fillMenu(builder.addSubmenu(command.getLabel()));
            }
        }
    }

    @NotNull
    private List<Command> menu(@NotNull Menu menu) {
        // An untouched menu yields an immutable empty list. For a filled menu, the wrapper is
        // read-only but still reflects commands added later.
        return Collections.unmodifiableList(menus.getOrDefault(menu, List.of()));
    }

    @NotNull
    public WorkState getWorkState() {
        return mode.isActive() ? WorkState.BUSY : WorkState.IDLE;
    }

    /** Updates the enabled state of the commands when the state of the repositories changes. */
    @NotNull
    public StateListener getStateListener() {
        // Ignores both of its arguments and updates every keyed command in registration order,
        // which is the same work as getModelCommandHandler in listener form.
        return (model, updateNotify) -> {
            for (Command command : actions) {
                command.updateEnabled();
            }
        };
    }

    /**
     * The context menus and tool bars of the views, each with its extra entries.
     */
    public enum Menu {
        /**
         * In this class only WORKING_TREE, HISTORY, BRANCHES, GRAPH_FILES and GRAPH receive
         * commands.
         */
        WORKING_TREE, WORKING_TREE_EXTRAS, WORKING_TREE_TOOLBAR, WORKING_TREE_TOOLBAR_EXTRAS, TRACKING, TRACKING_EXTRAS,
        HISTORY, HISTORY_EXTRAS, BRANCHES, BRANCHES_EXTRAS, GRAPH_FILES, GRAPH
    }

    /**
     * Opens or otherwise handles a repository that a command names.
     */
    @FunctionalInterface
    public interface RepositoryHandler {
        void handle(@NotNull FileStatus repository);
    }

    /**
     * Whether an operation of the window is running now.
     */
    public static final class Mode {
        private boolean active;

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    /**
     * The commands by their keys, in the order of their registration.
     */
    public static final class Commands implements Iterable<Command> {
        /**
         * A LinkedHashMap keeps the order in which keys were first registered. Registering an
         * existing key again replaces its command but keeps the key in its original position.
         */
        private final Map<OptionKey, Command> commands = new LinkedHashMap<>();

        public void register(@NotNull OptionKey key, @NotNull Command command) {
            commands.put(key, command);
        }

        @Nullable
        public Command find(@NotNull OptionKey key) {
            return commands.get(key);
        }

        @NotNull
        public Command get(@NotNull OptionKey key) {
            // Throws IllegalStateException naming the key, for callers that require the command to
            // exist; find is the variant that returns null.
            final Command command = commands.get(key);
            if (command == null) {
                throw new IllegalStateException("No command registered for " + key);
            }
            return command;
        }

        @NotNull
        @Override
        public Iterator<Command> iterator() {
            // The values are wrapped as unmodifiable, so calling remove on the returned iterator
            // throws UnsupportedOperationException.
            return Collections.unmodifiableCollection(commands.values()).iterator();
        }
    }
}
