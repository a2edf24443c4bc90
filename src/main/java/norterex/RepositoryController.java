/*
 * Builds one repository tab and keeps its panels in step with the repository model and with each
 * other. The constructor creates the task runner, the model manager and the panels, then wires
 * their selection listeners and commands. Model revelations flow into updateRepoState, which saves
 * each ref panel's selection into viewState, pushes the new model into every panel and loads the
 * selections back. User selections flow the other way through the panel listeners into viewState
 * and the navigator, but only while updateDepth is zero, so programmatic pushes don't echo back.
 * setActive attaches or detaches the tab, and dispose tears it down.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.AppContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance per repository tab. dispose sets closed, and updateRepoState and the message
 * manager's supplier both check it, so model changes that arrive after teardown are ignored.
 */
public final class RepositoryController
{
    /**
     * Null once the repository is usable. It is non-null while cloning or initing. While it is
     * non-null, showModel gives the navigator no model, setActive skips the state updater, and
     * canUpdate allows only a foreground update while busy.
     */
    @Nullable RepositoryPhase phase;
    /**
     * Read only by canUpdate here. When phase is non-null, an update is allowed only while this is
     * true and the request is not a background one.
     */
    boolean busy;

    final EmptyMarker emptyMarker = new EmptyMarker();
    private final FilePair repo;
    final ToolPanel repoConfig;
    @NotNull
    private final AppContext context;
    final ValueListener hostAdapter;

    /**
     * Commands gathered from the dialog host for the diff log, staging and commit files panels.
     * registerCommands hands each of them to the key bindings registry once the constructor has
     * collected them all.
     */
    private final List<Command> registrations = new ArrayList();
    final GraphModelManager repoModel;

    final RepositoryRefresher repositoryRefresher;

    private final ActionHost navigator;
    private final CommitMessageManager messageManager;
    private final ContextHolder viewState = new ContextHolder();

    private final HistoryView historyView;
    private boolean historyMenuOpened;
    private final WorkingTreeDiffView logView;
    private final CommitViewPanel graphView;
    private final CommitFilesView commitFilesView;
    private final TrackingPanel trackingTracker;
    private final GraphFilesView graphFilesView;
    private final StashPanel stashView;
    private final WorkingTreeView workingTree;
    private final StagingView stagingView;
    private final FileHistoryView fileHistoryView;
    final StateSync stateSync;
    private final ReflogView reflogView;
    private final RefListPanel branchesView;
    final RepoTabPanel repoTabPanel;

    /**
     * Current layout of the tab. It starts as history and is changed only in switchView.
     * focusPanel reads it to decide which panel gets focus, and navigate reads it to choose the
     * lookup order.
     */
    private RepositoryView viewMode = RepositoryView.history;
    /**
     * True while the tab is shown, and toggled only through setActive. Most listeners skip
     * viewState and navigator updates while it is false, so a hidden tab doesn't drive the shared
     * navigator.
     */
    boolean active;
    /**
     * Volatile because it is also read through the () -> closed supplier handed to the message
     * manager, which must see the value dispose writes.
     */
    volatile boolean closed;
    private final AiStashReworder stashReworder;
    final CloneProgressView cloner;
    @NotNull
    private final WorktreeManager worktreeManager;
    private final TaskRunner taskRunner;
    private final RepositoryWarningReporter warningReporter;
    @NotNull
    private final ActionGroup fileSystem;
    // Nesting depth of programmatic view updates; selection listeners ignore changes while it is positive
    private int updateDepth;
    /**
     * Kept in a field so dispose can remove the exact listener instance that was added to the
     * navigator.
     */
    private final ContextListener reloadHook;
    /**
     * The frame's tab selection handler. It is called with this repository only after an initial
     * load whose ref lane has a root that the repository contains.
     */
    private final Consumer onRepoLoaded;
    /**
     * Remembers whether the working tree files or the commit message side was focused last.
     * focusWorkingTreePanel uses it to restore focus when no panel kind is requested.
     */
    private final WorkingTreeFocus focus;

    /**
     * The construction order carries dependencies. The fields used by createWarningReporter
     * (fileSystem, navigator) are assigned first. The task runner and warning reporter exist
     * before repoModel. graphView is built before the refresher and the message menu that read it.
     * graphFilesView, fileHistoryView and commitFilesView are all built before stateSync, which
     * needs the three of them.
     */
    public RepositoryController(FilePair repo, @Nullable RepositoryPhase phase,
                                ToolPanel repoConfig, AppContext context,
                                StandardFrame frame, ActionHost navigator, DialogHost dialogHost,
                                @NotNull WorktreeManager worktreeManager, @NotNull ContextMenu contextMenu, @NotNull CommandEnvironment commandEnvironment,
                                ConnectorPalette connectorPalette, ColorTheme colorTheme, @NotNull ProviderRegistry providerRegistry, @NotNull OperationsFactory operationsFactory, @NotNull ActionGroup fileSystem)
    {
        this.repo = repo;
        this.phase = phase;
        this.repoConfig = repoConfig;
        this.context = context;
        this.navigator = navigator;
        this.worktreeManager = worktreeManager;
        this.fileSystem = fileSystem;

        this.onRepoLoaded = frame.getTabSelectionHandler();
        UiContext uiContext = frame.getUiContext();
        this.hostAdapter = new DeferredLogSink(this, repoConfig);

        this.repoTabPanel = new RepoTabPanel(repoConfig.getRepoTabContainer(), context.getUiSettings(), uiContext);
        // The same object fills two of the task runner's slots and is also handed to the
        // busy-state handler. Progress is reported through a listener taken from the tab panel.
        CancellableTask cancellable = new CancellableTask(this, this.repoTabPanel.createProgressListener());

        UiExecutor asyncExecutor = new UiExecutor(frame, uiContext);
        this.taskRunner = new TaskRunner(context.getExecutor(), cancellable, cancellable, asyncExecutor);
        this.taskRunner.addListener(new BusyStateHandler(this, frame, navigator, cancellable));
        Preferences preferences = context.getPreferences();
        final RefFilter refFilter = new RefFilter(preferences);
        this.warningReporter = createWarningReporter(commandEnvironment, context);

        this.repoModel = new GraphModelManager(
                repo,
                context,
                this.taskRunner,
                providerRegistry,
                operationsFactory,
                context.getExecutor(),
                this.worktreeManager,
                this.warningReporter,
                asyncExecutor,
                uiContext);
        // The fourth listener argument is dropped, and every model revelation is routed to
        // updateRepoState with its model, refresh scope and init flag.
        this.repoModel.addRevelationListener((model, change, init, ignored) -> updateRepoState(model, change, init));
        this.repoModel.setCommandHandler(dialogHost.getModelCommandHandler());

        // Shared by the graph view and the staging view. When run, it asks the navigator to show
        // the empty state tied to this tab's emptyMarker.
        final Runnable initialRef = () -> navigator.showEmptyState(emptyMarker);

        // One wrapper is reused for the graph, file history, working tree and staging containers.
        ContainerWrapper wrapper = new ContainerWrapper();

        this.graphView = new CommitViewPanel(repoModel, wrapper.wrap(repoConfig.getGraphContainer()), navigator, refFilter, viewState, commandEnvironment, context, initialRef, colorTheme, uiContext);
        this.graphView.setCommands(dialogHost.getCommands());

        this.repositoryRefresher = new RepositoryRefresher(repoModel, graphView, taskRunner, context, viewState, asyncExecutor, repoTabPanel, hostAdapter, context.getRefreshOptions());
        // The callback ignores the clean selection it receives and always runs refreshAll. The
        // closed supplier lets the manager see that dispose has run.
        this.messageManager = new CommitMessageManager(commandEnvironment, context, (Consumer<CleanSelection>) (clean) -> this.refreshAll(), () -> closed, uiContext);
        CommitMessageReworder.create((RepositoryRefreshListener) (clean) -> refreshAll(), messageManager);

        ModelEventHandler eventHandler = new ModelEventHandler(this);
        stashReworder = AiStashReworder.create(eventHandler, messageManager);
        final CommitAnnotator commitAnnotator = CommitAnnotator.create(eventHandler, messageManager, repositoryRefresher);

        messageManager.addListener(createSelectionAdapter(graphView));

        // Graph context menu. It maps the selected rows to their commits. The annotator adds its
        // entries only when a repository context can be derived from the view state; otherwise the
        // menu gets nothing from here.
        graphView.setContextMenu(new MenuContribution(dialogHost.createGraphCommand((BiConsumer<RepositoryViewState, TaskSink>) (ctx, invocation) ->
        {
            List nodes = (List) ctx.getGraphSelection().getRows().stream().map((row) -> row.getCommit()).collect(Collectors.toList());
            RepositoryContext effectiveContext = RepositoryContext.from(ctx);
            if (effectiveContext != null)
            {
                commitAnnotator.annotateCommits(nodes, effectiveContext, invocation);
            }

        })));
        FileTableSettings fileTableSettings = context.getFileTableSettings();
        this.graphFilesView = new GraphFilesView(repoConfig.getGraphFilesContainer(), fileTableSettings, preferences);
        this.graphFilesView.setDefaultCommand(dialogHost.getCommands().get(ActionIds.GRAPH_FILES_DEFAULT));
        // Files context menu. It does nothing unless the graph has a focused row. Annotator
        // entries compare that commit against the selected file paths.
        this.graphFilesView.setContextMenu(new MenuContribution(dialogHost.createFilesCommand((BiConsumer<RepositoryViewState, TaskSink>) (ctx, invocation) ->
        {
            CommitInfo4 commit = Nullables.map(ctx.getGraphSelection().getFocusedRow(), (Function<CommitGraphRow, CommitInfo4>) (row) -> row.getCommit());
            if (commit != null)
            {
                List paths = ctx.getFileSelection().getItems().stream().map((item) -> item.getPath()).toList();
                RepositoryContext effectiveContext = RepositoryContext.from(ctx);
                if (effectiveContext != null)
                {
                    commitAnnotator.annotateCommitAgainst(commit, paths, effectiveContext, invocation);
                }
                // A cherry-pick entry needs exactly one commit in the files view and at least one
                // selected file. For example, with two graph commits selected, getCommits().size()
                // is 2 and the entry is left out.
                if (graphFilesView.getCommits().size() == 1 && !graphFilesView.getSelectedItems().isEmpty())
                {
                    invocation.add(createCherryPickCommand(ctx.getModel(), commit.getId(), graphFilesView.getSelectedItems()));
                }

            }
        })), dialogHost.getGraphFilesCommands());
        final MainFrameController opener = (MainFrameController) context.getRepositoryOpener();
        // Both commands act on the first selected path resolved against the selection root, as
        // built by createFileCommand, and they run through this tab's task runner.
        this.graphFilesView.addCommand(createFileCommand("Blame", file -> opener.openFileAt(file, this.taskRunner, asyncExecutor)));
        this.graphFilesView.addCommand(createFileCommand("Investigate", file -> opener.openFolderAt(file, this.taskRunner, asyncExecutor)));

        // The supplier reads the clean selection at call time, so it follows whatever model the
        // manager holds then, not the one present during construction.
        this.fileHistoryView = new FileHistoryView(wrapper.wrap(repoConfig.getFileHistoryContainer()), context, contextMenu, graphView.getSelectionProvider(), () -> this.repoModel.getModel().getCleanSelection(), uiContext, new ProgressEventHandler(this));

        // Three navigation handlers: branch, commit and named revision. Each needs both an action
        // context and an action target from the navigator and silently does nothing otherwise. The
        // branch handler also ignores branches that are neither local nor remote.
        graphView.setNavigationHandlers((Consumer<Branch>) (branch) ->
        {
            ActionContext ctx = navigator.getActionContext();
            ActionTarget current = navigator.getActionTarget();
            if (ctx != null && current != null && (branch.isLocal() || branch.isRemote()))
            {
                GraphNavigator.showBranch(branch, ctx.getRoot(), frame.getWindow(), current, context, uiContext);
            }

        }, (Consumer<ObjectId>) (tid) ->
        {
            ActionContext ctx = navigator.getActionContext();
            ActionTarget current = navigator.getActionTarget();
            if (ctx != null && current != null)
            {
                GraphNavigator.showCommit(tid, ctx.getRoot(), frame.getWindow(), current, context, uiContext);
            }

        }, (Consumer<NamedRevision>) (namedRevision) ->
        {
            ActionContext ctx = navigator.getActionContext();
            ActionTarget current = navigator.getActionTarget();
            if (ctx != null && current != null)
            {
                RevisionNavigator.show(namedRevision, ctx.getRoot(), current);
            }

        });

        DisplaySettings displaySettings = context.getDisplaySettings();
        historyView = new HistoryView(viewState, connectorPalette, colorTheme, displaySettings, context.getServices().getHistoryProvider(), context.getSettingsNavigator(), worktreeManager, repoConfig.getHistoryContainer());
        branchesView = new RefListPanel(viewState, connectorPalette, refFilter, worktreeManager, colorTheme, preferences, repoConfig.getBranchesContainer());
        // The filter is registered on the whole display, so it records for every menu-detect event
        // whether it came from the history control. The dispose listener on that control removes
        // the filter; otherwise it would outlive the control.
        final Listener menuTracker = event -> this.historyMenuOpened = event.widget == historyView.getControl();
        historyView.getControl().getDisplay().addFilter(SWT.MenuDetect, menuTracker);
        historyView.getControl().addListener(SWT.Dispose, event -> event.display.removeFilter(SWT.MenuDetect, menuTracker));
        stashView = new StashPanel(repoConfig.getStashContainer(), context);
        reflogView = new ReflogView(context.getDateFormats(), preferences, repoConfig.getReflogContainer());
        this.focus = new WorkingTreeFocus();
        WorkingTreeAdapter adapter = new WorkingTreeAdapter(context.getWorkingTreeSettings(), preferences);
        workingTree = new WorkingTreeView(wrapper.wrap(repoConfig.getWorkingTreeContainer()), fileTableSettings, adapter, focus, preferences, displaySettings);
        workingTree.addMenu(dialogHost.getWorkingTreeMenu(), dialogHost.getWorkingTreeMenuExtras());
        workingTree.addMenu(dialogHost.getWorkingTreeToolbar(), dialogHost.getWorkingTreeToolbarExtras());
        workingTree.setCommands(dialogHost.getCommands());
        workingTree.addFocusListener(focus::focusFiles);
        // Picking a file in the tracking panel forwards the file, lane and select flag to the
        // working tree so that view shows it.
        trackingTracker = new TrackingPanel(repoConfig.getTrackingContainer(), adapter, (file, lane, select) -> workingTree.showFile(file, lane, select));
        trackingTracker.setMenus(dialogHost.getTrackingMenu(), dialogHost.getTrackingMenuExtras());

        stagingView = new StagingView(context, navigator, repositoryRefresher, initialRef, messageManager, frame.getUiContext(), wrapper.wrap(repoConfig.getStagingContainer()));
        // Focusing the staging area marks the commit side as focused and clears the working tree
        // selection, so the two sides don't both look active.
        stagingView.addFocusListener(() ->
        {
            focus.focusCommit();
            workingTree.clearSelection();
        });

        // The message menu is rebuilt from the navigator's current context each time it opens. It
        // contains the standard and issue selectors, a tracker entry when the repository info
        // yields an issue, and a select-from-log entry. When there is no context the menu gets
        // nothing.
        stagingView.setMessageMenu(menu ->
        {
            final RepositoryViewState ctx = navigator.getContext();
            if (ctx != null)
            {
                final Consumer<String> insert = stagingView::insertMessage;
                final List<Command> selectors = new ArrayList<>(CommitMessageChooser.createSelectors("commit.std", insert, ctx.getModel(), context.getCommitSettings(), context.getUsageStats(), uiContext));
                selectors.addAll(GitLabIssueSelector.selectIssues("commit.std", insert, ctx.getModel(), context.getCommitSettings(), context.getUsageStats(), uiContext));
                final JiraIssue issue = JiraLookup.lookup(ctx.getModel().getRepoInfo()).issue;
                if (issue != null)
                {
                    final JiraIssueSelector jira = JiraIssueSelector.create(issue.getKey(), issue.getSummary(), context.getCommitSettings().getJiraConfig(), uiContext);
                    selectors.add(new Command(Translations.translate("Select from JIRA"))
                    {
                        @Override
                        protected void execute()
                        {
                            jira.select(insert);
                        }
                    });
                }
                final SelectMessageLauncher fromLog = new SelectMessageLauncher(ctx.getModel(), ctx.getModel().getRemoteInfo(), context.getSettings(), new AppCommitSettings(context, graphView.logModel));
                selectors.add(new Command(DialogText.getWindowTitle())
                {
                    @Override
                    protected void execute()
                    {
                        fromLog.selectMessage(uiContext, insert);
                    }
                });
                selectors.forEach(menu::add);
            }
        });

        IntegrationRegistry integrations = context.getServices().getIntegrations();
        IssueLinker issueLinker = new IssueLinker(context.getIssueTracker(), this.taskRunner, context.getIssueSettings(), context.getCommitSettings().getMessagePattern(), context.getExecutor(), uiContext);
        // The diff view is attached to the working tree. It receives that panel's selection
        // through updateStagingViews.
        logView = new WorkingTreeDiffView(integrations.getAccountStore().getAccounts(), commandEnvironment, context.getDiffSettings(), context.getTextSettings(), this.taskRunner, uiContext, context.getServices().getIntegrations().getProviderStore().getProviders(), context.getEncodingSettings(), context.getUiSettings().getFileSettings(), issueLinker, context.getCommitSettings(), contextMenu, context.getNotifier(), repoConfig.getLogContainer());
        logView.attachTo(workingTree);
        Collection<Command> commands = dialogHost.createLogCommands(logView, uiContext);
        // Commands the dialog host marks as shared also go onto the working tree and staging
        // panels. Every command, shared or not, is kept in registrations for key bindings.
        commands.forEach((command) ->
        {
            if (dialogHost.isShared(command))
            {
                workingTree.addCommand(command);
                stagingView.addCommand(command);
            }

        });
        registrations.addAll(commands);
        registrations.addAll(dialogHost.createStagingCommands(stagingView));
        logView.setCommands(dialogHost.getCommands());

        commitFilesView = new CommitFilesView(integrations.getAccountStore().getAccounts(), commandEnvironment, context.getDiffSettings(), context.getTextSettings(), this.taskRunner, uiContext, context.getServices().getIntegrations().getProviderStore().getProviders(), context.getEncodingSettings(), context.getUiSettings().getFileSettings(), issueLinker, context.getCommitSettings(), contextMenu, context.getNotifier(), repoConfig.getCommitFilesContainer());
        commitFilesView.attachTo(graphFilesView);

        stateSync = new StateSync(graphFilesView, fileHistoryView, commitFilesView, context, asyncExecutor);

        // Ignored while updateDepth is positive. The graph files are synced first. When active,
        // viewState is recomputed as an initial update, and the stash view is refreshed only if
        // the selected stash differs before and after, which avoids redrawing it on every graph
        // click.
        graphView.addSelectionListener(() ->
        {
            if (updateDepth <= 0)
            {
                syncGraphFiles(false);
                if (active)
                {
                    StashState stashState = viewState.getStashState();
                    updateViewState(true);
                    StashState newStashState = viewState.getStashState();
                    if (!Objects.equals(stashState.getSelectedStash(), newStashState.getSelectedStash()))
                    {
                        updateStashView();
                    }

                    navigator.updateActions();
                }

            }
        });
        Collection<Command> commitFilesCommands = dialogHost.createCommitFilesCommands(commitFilesView, uiContext);
        commitFilesCommands.forEach((command) ->
        {
            if (dialogHost.isShared(command))
            {
                // Shared commit files commands are applied to the graph view's layout and added to
                // the graph files panel.
                graphView.applyLayout(command);
                graphFilesView.addCommand(command);
            }

        });
        registrations.addAll(commitFilesCommands);
        // Called once all three command groups are in registrations, so each is registered exactly
        // once here.
        this.registerCommands();
        // cloner exists only when the tab is created in the cloning phase. startClone and the
        // cloner branches in setActive and dispose depend on that.
        if (phase == RepositoryPhase.cloning)
        {
            this.cloner = new CloneProgressView(repo, repoConfig.getCloneContainer(), context.getExecutor(), asyncExecutor);
        }
        else
        {
            this.cloner = null;
        }

        // The history, branches, stash and reflog listeners share one shape. When idle and active,
        // they reset the ref selection state, recompute viewState as a non-initial update and
        // refresh the navigator's actions.
        historyView.setItemClickAction(() ->
        {
            if (updateDepth <= 0)
            {
                if (active)
                {
                    restoreSelection(Collections.emptySet());
                    updateViewState(false);
                    navigator.updateActions();
                }

            }
        });
        branchesView.addRefreshListener(() ->
        {
            if (updateDepth <= 0)
            {
                if (active)
                {
                    restoreSelection(Collections.emptySet());
                    updateViewState(false);
                    navigator.updateActions();
                }

            }
        });
        stashView.addSelectionListener(() ->
        {
            if (updateDepth <= 0)
            {
                if (active)
                {
                    restoreSelection(Collections.emptySet());
                    updateViewState(false);
                    navigator.updateActions();
                }

            }
        });
        reflogView.setUpdateListener(() ->
        {
            if (updateDepth <= 0)
            {
                if (active)
                {
                    restoreSelection(Collections.emptySet());
                    updateViewState(false);
                    navigator.updateActions();
                }

            }
        });
        // A working tree selection change pushes the selection and change set to the staging and
        // diff panels, and updates actions only when active.
        workingTree.addSelectionListener(() ->
        {
            if (updateDepth <= 0)
            {
                updateStagingViews();
                if (active)
                {
                    navigator.updateActions();
                }

            }
        });
        // A graph files selection change pushes the new selection to the commit files panel.
        graphFilesView.addSelectionListener(() ->
        {
            if (updateDepth <= 0)
            {
                updateCommitFilesView();
                if (active)
                {
                    navigator.updateActions();
                }

            }
        });
        // Runs on each navigator change while active. It passes the navigator's context to the
        // message manager and staging view, switches to the requested view and panel, then
        // refreshes the graph actions.
        this.reloadHook = () ->
        {
            if (active)
            {
                ActionState currentState = navigator.getActionState();
                RepositoryContext repositoryContext = RepositoryContext.from(currentState.context);
                messageManager.setContext(repositoryContext);
                stagingView.setContext(currentState.actionContext, currentState.actionTarget);
                this.switchView(navigator.getRequestedView(), navigator.getRequestedPanel());
                graphView.updateActions();
            }
        };
        navigator.addListener(reloadHook);

        historyView.setItemClickAction(new ShowCommandAction(this, dialogHost)::run);
        historyView.setContent(dialogHost.getHistoryMenu(), dialogHost.getHistoryMenuExtras());
        branchesView.onEscape(() ->
        {
            graphView.getContainer().setFocus();
        });
        branchesView.addAction(dialogHost.getCommand(ActionIds.BRANCHES_COMMAND));
        branchesView.setMenuAndSelection(dialogHost.getBranchesMenu(), dialogHost.getBranchesMenuExtras());
        // find may return null, so the stash command is added only when present. getStashCommand's
        // result is added unconditionally.
        Command command = dialogHost.getCommands().find(ActionIds.STASH_COMMAND);
        if (command != null)
        {
            stashView.addCommand(command);
        }

        stashView.addCommand(dialogHost.getStashCommand());
    }

    @NotNull
    public AiStashReworder getStashReworder()
    {
        return this.stashReworder;
    }

    public EmptyMarker getPanelState()
    {
        return this.emptyMarker;
    }

    /**
     * closed is set first, so any model revelation that arrives during teardown returns early in
     * updateRepoState. The navigator listener is removed before the panels it would drive are
     * disposed. The history panel is released through its control, and cloner only when it was
     * created.
     */
    public void dispose()
    {
        this.closed = true;
        this.navigator.removeListener(this.reloadHook);
        this.warningReporter.dispose();
        this.repoModel.dispose();
        this.taskRunner.dispose();
        this.messageManager.dispose();
        this.stateSync.dispose();
        this.graphView.dispose();
        this.graphFilesView.dispose();
        this.fileHistoryView.dispose();
        this.commitFilesView.dispose();
        this.workingTree.dispose();
        this.trackingTracker.dispose();
        this.stagingView.dispose();
        this.logView.dispose();
        this.historyView.getControl().dispose();
        this.branchesView.dispose();
        this.stashView.dispose();
        this.reflogView.dispose();
        this.repoTabPanel.dispose();
        if (this.cloner != null)
        {
            this.cloner.dispose();
        }

        this.viewState.dispose();
        ResourceCleaner.cleanUp();
    }

    public FilePair getRepository()
    {
        return this.repo;
    }

    public RepositoryModel getCurrentState()
    {
        return this.repoModel.getModel();
    }

    /**
     * Calls must alternate: Checks.check rejects setting the value it already has. Deactivating
     * clears the three tool item slots and detaches the navigator. Activating hands every control
     * to repoConfig, including a null clone control outside cloning, then sets the view, focus and
     * navigator.
     */
    public void setActive(boolean active)
    {
        Checks.check(active != this.active);
        this.active = active;
        if (!active)
        {
            ToolItems tabId = ToolItems.EMPTY;
            this.repoConfig.setToolItems(tabId, tabId, tabId);
            this.navigator.detach();
        }
        else
        {
            this.repoConfig.setViews(this.historyView.getControl(), this.branchesView.getControl(), this.stashView.getControl(), this.reflogView.getControl(), this.graphView.getContainer(), this.fileHistoryView.getControl(), this.graphFilesView.getControl(), this.commitFilesView.getControl(), this.workingTree.getControl(), this.trackingTracker.getControl(), this.stagingView.getControl(), this.logView.getControl(), this.repoTabPanel.getControl(), this.cloner != null ? this.cloner.getControl() : null, this.viewState.getControl(), this.phase);
            this.repoConfig.setToolItems(this.historyView.getPopupProvider(), this.branchesView.getMenuProvider(), this.reflogView.getShowIntermediateAction());
            // The model is read before the view switch and navigator attach, and it is this
            // snapshot that showModel publishes afterwards.
            RepositoryModel og = this.repoModel.getModel();
            this.applyRequestedView();
            this.focusPanel((PanelKind) null);
            this.navigator.attach(this, this.viewState);
            this.showModel(og);
            // Only a ready repository runs the state updater, since the updater needs a model with
            // a clean selection.
            if (this.phase == null)
            {
                this.repoModel.update(this.createStateUpdater());
            }

        }
    }

    /**
     * Delegates to the model manager. refreshAll uses it with an empty path set and silent
     * notification.
     */
    public void applySelection(boolean selection, @NotNull Collection paths, NotifyMode notifyMode)
    {
        this.repoModel.refresh(selection, paths, notifyMode);
    }

    /**
     * Re-pushes the current model into the graph, history and branch panels without going through
     * updateRepoState. It does not touch updateDepth or viewState.
     */
    public void reloadViews()
    {
        this.graphView.refresh();
        this.historyView.update(this.repoModel.getModel(), true);
        this.branchesView.setRepository(this.repoModel.getModel(), true);
    }

    public RepositoryRefresher getRepositoryRefresher()
    {
        return this.repositoryRefresher;
    }

    public ValueListener getHostAdapter()
    {
        return this.hostAdapter;
    }

    public void clearSelection()
    {
        this.focusPanel((PanelKind) null);
    }

    /**
     * Asks the navigator for the working tree view. The view change itself arrives through
     * reloadHook, and the staging view then gets focus.
     */
    public void showWorkingTree()
    {
        this.navigator.requestView(RepositoryView.wt, null);
        this.stagingView.setFocus();
    }

    public GraphViewState getGraphState()
    {
        return this.graphView.getState();
    }

    public GraphFilesSelection getGraphFilesState()
    {
        return this.graphFilesView.getSelection();
    }

    public RefSelection getHistoryModel()
    {
        return this.historyView.getSelection();
    }

    public NameSupplier getHistoryDetails()
    {
        return this.historyView.getSelectedItems();
    }

    public RefSelection getBranchesModel()
    {
        return this.branchesView.collectSelection();
    }

    public NameSupplier getBranchesDetails()
    {
        return this.branchesView.getSelectedNames();
    }

    public StashState getReflogModel()
    {
        return this.viewState.getStashState();
    }

    public EntrySelection getSelectedCommit()
    {
        return this.reflogView.getSelectedEntries();
    }

    /** Cherry-picks the changes the commit made to the files into the working tree and the index, to be committed. */
    @NotNull
    private Command createCherryPickCommand(@NotNull Model model, @NotNull ObjectId commit, @NotNull List<String> paths)
    {
        // The command needs the navigator's action context when it executes, and runs the
        // operation in that context's environment. Each path is wrapped as a ContextRef. Message
        // changes are ignored, while a state change refreshes the repository.
        return new Command(CherryPickTexts.getTitle())
        {
            @Override
            protected void execute()
            {
                final ActionEnvironment env = navigator.getActionContext().getEnvironment();
                env.run(new CherryPickOperation(model, commit, paths.stream().<ContextRef>map(ContextRef::of).toList(), env.getCompletionCallback(), context, new CommitEventListener()
                {
                    @Override
                    public void onMessageChanged(@NotNull RepoRef repo, @Nullable String message)
                    {
                    }

                    @Override
                    public void onStateChanged(@NotNull RepoRef repo)
                    {
                        // Refreshes recursively from the root with default notification, because
                        // the picked files can lie anywhere in the tree.
                        repositoryRefresher.refresh(true, Set.of(new Pair<>(FilePath.ROOT, AccessMode.RECURSIVE)), NotifyMode.DEFAULT);
                    }
                }), new TaskOptions(CherryPickTexts.getTitle()));
            }
        };
    }

    /** Opens a window on the first file selected in the files view of the graph. */
    @NotNull
    private Command createFileCommand(@NotNull String label, @NotNull Consumer<String> open)
    {
        return new Command(label)
        {
            @Override
            protected void execute()
            {
                GraphFilesSelection selection = graphFilesView.getSelection();
                // Needs both a root and at least one path. For example, root /r with paths [a/b,
                // c] passes "/r/a/b" to the opener and ignores c.
                if (selection.getRoot() != null && !selection.getPaths().isEmpty())
                {
                    open.accept(selection.getRoot().resolve(selection.getPaths().getFirst()).toString());
                }
            }
        };
    }

    public WorkingTreeSelection getWorkingTreeModel()
    {
        return this.workingTree.getSelection();
    }

    @Nullable
    public LogEventSource getEventBus()
    {
        return this.logView.getEventSource();
    }

    @NotNull
    public WorktreeManager getWorktreeManagerOrNull()
    {
        return this.worktreeManager;
    }

    public void setGraphFilter(@Nullable ObjectId objectId)
    {
        this.graphView.selectRef(objectId);
    }

    /** Selects the commits of the branches selected in the history view in the graph. */
    public void showHistorySelection()
    {
        this.graphView.resetGraph();
        this.graphView.selectRefs(this.historyView.getSelection().getNodes());
    }

    /**
     * Outside the refs view, a local branch is looked up in history first and falls back to the
     * branch list when history lacks it. In the refs view, or for a non-local branch, the branch
     * list is tried first and history is the fallback. Each selector gets a callback that switches
     * to its own view.
     */
    public void navigate(@NotNull Branch n)
    {
        if (this.viewMode != RepositoryView.refs && n.isLocal())
        {
            if (!this.historyView.selectIfPresent(n, () ->
            {
                this.switchView(RepositoryView.history, null);
            }))
            {
                this.branchesView.selectRef(n, () ->
                {
                    this.switchView(RepositoryView.refs, null);
                });
            }

        }
        else if (!this.branchesView.selectRef(n, () ->
        {
            this.switchView(RepositoryView.refs, null);
        }))
        {
            this.historyView.selectIfPresent(n, () ->
            {
                this.switchView(RepositoryView.history, null);
            });
        }

    }

    public TaskCallback createInitTask(@NotNull Runnable onSuccess)
    {
        // This instance is passed twice, in two roles, together with the initing phase and the
        // success action.
        return new ErrorOnlyTaskCallback(this, RepositoryPhase.initing, onSuccess, this);
    }

    public CloneCallback createCloneTask(@NotNull Runnable onSuccess)
    {
        return new CloneCallback(this, RepositoryPhase.cloning, onSuccess);
    }

    public void startClone(@NotNull RepositoryTask task)
    {
        // cloner is null unless the tab was created in the cloning phase, so this is only for
        // cloning tabs.
        this.cloner.runTask(task);
    }

    @Nullable
    public Integer findLogRow(@NotNull NodeHandle q)
    {
        return this.logView.findRow(q);
    }

    @Nullable
    public Integer findFileRow(@NotNull NodeHandle q)
    {
        return this.commitFilesView.findRow(q);
    }

    /**
     * Example: phase null gives true. Phase cloning, busy and background false gives true. Phase
     * cloning and not busy gives false whatever background is.
     */
    public boolean canUpdate(boolean background)
    {
        return this.phase == null || this.busy && !background;
    }

    @NotNull
    public TaskRunner getTaskRunner()
    {
        return this.taskRunner;
    }

    public boolean isGraphFilesBusy()
    {
        return this.graphFilesView.isBusy();
    }

    public void registerCommands()
    {
        ListenerRegistry listenerRegistry = this.context.getKeyBindings().getRegistry();
        Iterator iterator = this.registrations.iterator();

        while (iterator.hasNext())
        {
            Command action = (Command) iterator.next();
            listenerRegistry.register(action);
        }

    }

    /**
     * The returned updater skips models without a clean selection. Otherwise it passes that
     * selection with the settings, file system, notifier and executor to StateUpdater on the
     * supplied UI context.
     */
    @NotNull
    final BiConsumer<RepositoryModel, UiContext> createStateUpdater()
    {
        BiConsumer<RepositoryModel, UiContext> updater = (model, ui) ->
        {
            CleanSelection cleanSelection = model.getCleanSelection();
            if (cleanSelection == null)
            {
                return;
            }
            StateUpdater.update(cleanSelection, this.context.getSystemSettings(), this.fileSystem, this.context.getGitSettings(), this.context.getNotifier(), this.context.getExecutor(), ui);

        };
        return updater;
    }

    /**
     * While a clone or init is in progress the navigator gets null instead of the model.
     */
    private void showModel(RepositoryModel r)
    {
        this.navigator.setModel(this.phase == null ? r : null);
    }

    /**
     * The selection request is read before the update so it can be resolved against the new model.
     * updateDepth is raised for the whole push so panel listeners stay quiet. Selections are saved
     * before the panels get the model and loaded back afterwards. They are saved again after the
     * graph is set, so applyChanges sees the final state.
     */
    private void updateRepoState(@NotNull RepositoryModel reposit, @NotNull RefreshScope req, boolean init)
    {
        if (this.closed)
        {
            return;
        }
        ++this.updateDepth;
        SelectionRequest currentSelectionRequest = this.viewState.getSelectionRequest();

        Set selectedRepos;
        try
        {
            this.viewState.saveSelection(this.graphView.getState(), this.historyView.getSelection(), this.branchesView.collectSelection(), this.stashView.getSelection(), this.reflogView.getSelectedEntries());
            this.viewState.update(reposit, req.getMode());
            this.branchesView.setRepository(reposit, init);
            this.historyView.update(reposit, true);
            this.stashView.update(reposit, init);
            this.reflogView.setRepo(reposit, init);
            // Empty when no selection request was pending, which later makes restoreSelection
            // reset the graph.
            selectedRepos = currentSelectionRequest != null ? reposit.resolve(currentSelectionRequest) : Collections.emptySet();

            this.viewState.loadSelection(this.historyView.getSelection(), this.branchesView.collectSelection(), this.stashView.getSelection(), this.reflogView.getSelectedEntries());

            this.graphView.captureRef();
            this.graphView.setState(reposit, req, init);
            this.syncGraphFiles(init);
            // Init-only steps: start monitoring the root, fill the commit files, show the ref
            // lane, notify the frame when the lane's root belongs to this repository, and fill the
            // staging panels.
            if (init)
            {
                if (reposit.getRoot() != null)
                {
                    this.repoModel.monitor(reposit.getRoot());
                }
                this.updateCommitFilesView();
                Lane lh = reposit.getRefState();
                this.showLane(lh);
                if (lh != null && this.repo.containsRoot(lh.getRoot()))
                {
                    this.onRepoLoaded.accept(this.repo);
                }

                this.updateStagingViews();
            }

            this.viewState.saveSelection(this.graphView.getState(), this.historyView.getSelection(), this.branchesView.collectSelection(), this.stashView.getSelection(), this.reflogView.getSelectedEntries());
            this.viewState.applyChanges();
            this.graphView.captureRef();
        }
        finally
        {
            --this.updateDepth;

        }

        // Runs after the finally block, because restoreSelection checks that updateDepth is zero.
        // Selection is restored only when a ref table has focus, so a background refresh doesn't
        // move the graph.
        if (this.active)
        {
            this.applyRequestedView();
            if (this.isRefTableFocused())
            {
                this.restoreSelection(selectedRepos);
            }

            this.showModel(reposit);
        }

    }

    /** Whether the last context menu was the history's: its commands run after the focus went back elsewhere. */
    public boolean isHistoryMenuOpened()
    {
        return this.historyMenuOpened;
    }

    /**
     * The stash and reflog controls are checked for null before the focus test. The history and
     * branch controls are used as they are.
     */
    private boolean isRefTableFocused()
    {
        Control stashTable = this.stashView.getControl();
        Control reflogTable = this.reflogView.getControl();
        return GcState.hasFocus(this.historyView.getControl()) || GcState.hasFocus(this.branchesView.getControl()) || stashTable != null && GcState.hasFocus(stashTable) || reflogTable != null && GcState.hasFocus(reflogTable);
    }

    /**
     * With no model in the graph state, stateSync gets null for both the clean selection and the
     * graph. Depth is raised so the graph files listener ignores the push.
     */
    private void syncGraphFiles(boolean init)
    {
        ++this.updateDepth;

        try
        {
            GraphViewState graphState = this.getGraphState();
            RepositoryModel model = graphState.getModel();
            CleanSelection cleanSelection = model != null ? model.getCleanSelection() : null;
            OverlapInput overlapInput = model != null ? model.getGraph() : null;
            this.stateSync.update(graphState.getSelectedCommits(), cleanSelection, overlapInput, init);
        }
        finally
        {
            --this.updateDepth;

        }

    }

    private void showLane(@Nullable Lane lh)
    {
        this.trackingTracker.setLane(lh);
        this.workingTree.setLane(lh);
    }

    /**
     * Pushes the working tree selection and change set to staging, and the selection to the diff
     * view. The depth guard stops their listeners from reacting.
     */
    private void updateStagingViews()
    {
        ++this.updateDepth;

        try
        {
            WorkingTreeSelection workingTreeSelection = this.workingTree.getSelection();
            this.stagingView.setWorkingTreeSelection(workingTreeSelection);
            this.stagingView.setChangeSet(this.workingTree.getChangeSet());
            this.logView.setSelection(workingTreeSelection);
        }
        finally
        {
            --this.updateDepth;

        }

    }

    private void updateCommitFilesView()
    {
        ++this.updateDepth;

        try
        {
            GraphFilesSelection graphFilesSelection = this.graphFilesView.getSelection();
            this.commitFilesView.setSelection(graphFilesSelection);
        }
        finally
        {
            --this.updateDepth;

        }

    }

    private void updateStashView()
    {
        ++this.updateDepth;

        try
        {
            this.stashView.setStashState(this.viewState.getStashState());
        }
        finally
        {
            --this.updateDepth;

        }

    }

    /**
     * Only callable outside programmatic updates. Its callers are listeners already gated on
     * updateDepth, and the check enforces that.
     */
    private void updateViewState(boolean init)
    {
        Checks.check(this.updateDepth == 0);
        this.viewState.updateSelection(this.getGraphState(), this.historyView.getSelection(), this.branchesView.collectSelection(), this.stashView.getSelection(), init);
        this.viewState.applyChanges();
    }

    /**
     * Resets the ref panel selections in viewState, then resets the graph unless the requested set
     * equals the set the current selection request resolves to. Examples: an empty set always
     * resets. {A} against a resolved {A} keeps the graph. With no request, the resolved value is
     * null, which is never equal, so the graph resets.
     */
    private void restoreSelection(@NotNull Set requestedRepos)
    {
        Checks.check(this.updateDepth == 0);
        RepositoryModel model = this.repoModel.getModel();

        this.viewState.resetSelection(this.historyView.getSelection(), this.branchesView.collectSelection(), this.stashView.getSelection(), this.reflogView.getSelectedEntries());
        if (requestedRepos.size() < 1)
        {
            this.graphView.resetGraph();
        }
        else
        {
            SelectionRequest selectionRequest = this.viewState.getSelectionRequest();
            Set selectedRepos = selectionRequest != null ? model.resolve(selectionRequest) : null;
            if (!Objects.equals(requestedRepos, selectedRepos))
            {
                this.graphView.resetGraph();
            }

        }
    }

    /**
     * The requested view stored in viewState is applied only while active. A null request leaves
     * the layout as it is.
     */
    private void applyRequestedView()
    {
        if (this.active)
        {
            RepositoryView view = this.viewState.getRequestedView();
            if (view != null)
            {
                this.switchView(view, null);
            }

        }
    }

    /**
     * Checks.check rejects null, and the null test keeps a null or unchanged view on the else
     * branch. A new view updates the layout, resets the graph and focuses the given panel or the
     * default one. An unchanged view only focuses when a kind is given, and relayouts either way.
     */
    private void switchView(@Nullable RepositoryView view, @Nullable PanelKind panelKind)
    {
        Checks.check(view != null);
        if (view != null && view != this.viewMode)
        {
            this.viewMode = view;
            this.repoConfig.setView(this.viewMode);
            this.repoConfig.updateLayout();
            this.graphView.resetGraph();
            this.focusPanel(panelKind);
        }
        else
        {
            if (panelKind != null)
            {
                this.focusPanel(panelKind);
            }

            this.repoConfig.updateLayout();
        }

    }

    /**
     * Only the working tree layout has its own focus logic. History, refs, stashes and reflog all
     * use the graph panel logic, and any other view value throws.
     */
    private void focusPanel(@Nullable PanelKind requestedFocusKind)
    {
        if (this.viewMode == RepositoryView.wt)
        {
            this.focusWorkingTreePanel(requestedFocusKind);
        }
        else if (this.viewMode == RepositoryView.history)
        {
            this.focusGraphPanel(requestedFocusKind);
        }
        else if (this.viewMode == RepositoryView.refs)
        {
            this.focusGraphPanel(requestedFocusKind);
        }
        else if (this.viewMode == RepositoryView.stashes)
        {
            this.focusGraphPanel(requestedFocusKind);
        }
        else
        {
            if (this.viewMode != RepositoryView.reflog)
            {
                throw new GitRuntimeException();
            }

            this.focusGraphPanel(requestedFocusKind);
        }

    }

    /**
     * Accepts only wtFiles or commit, and throws for any other kind. With no kind, focus goes back
     * to the side last marked in focus: files if they were focused, the commit side otherwise.
     */
    private void focusWorkingTreePanel(@Nullable PanelKind requestedFocusKind)
    {
        Checks.check(this.viewMode == RepositoryView.wt);
        if (requestedFocusKind != null)
        {
            if (requestedFocusKind == PanelKind.wtFiles)
            {
                this.focus.focusFiles();
                this.workingTree.setFocus();
            }
            else
            {
                if (requestedFocusKind != PanelKind.commit)
                {
                    throw new ClosedException("unexpected " + requestedFocusKind);
                }

                this.focus.focusCommit();
                this.stagingView.setFocus();
            }

        }
        else if (this.focus.isFilesFocused())
        {
            this.workingTree.restoreFocus();
        }
        else
        {
            this.stagingView.setFocus();
        }

    }

    /**
     * A branches request goes to the history control in the history view and to the branch list in
     * other views. With no request, the refs view focuses the branch list and every other view
     * focuses the graph.
     */
    private void focusGraphPanel(@Nullable PanelKind requestedFocusKind)
    {
        Checks.check(requestedFocusKind == null || requestedFocusKind == PanelKind.graph || requestedFocusKind == PanelKind.graphFiles || requestedFocusKind == PanelKind.branches);
        if (requestedFocusKind != null)
        {
            if (requestedFocusKind == PanelKind.graph)
            {
                this.graphView.getContainer().setFocus();
            }
            else if (requestedFocusKind == PanelKind.branches)
            {
                if (this.viewMode == RepositoryView.history)
                {
                    this.historyView.getControl().setFocus();
                }
                else
                {
                    this.branchesView.getControl().setFocus();
                }

            }
            else if (requestedFocusKind == PanelKind.graphFiles)
            {
                this.graphFilesView.setFocus();
            }

        }
        else if (this.viewMode == RepositoryView.refs)
        {
            this.branchesView.getControl().setFocus();
        }
        else
        {
            this.graphView.getContainer().setFocus();
        }

    }

    /**
     * Called from the constructor before repoModel exists. It reads this.fileSystem and
     * this.navigator, so those must already be assigned.
     */
    @NotNull
    private RepositoryWarningReporter createWarningReporter(@NotNull CommandEnvironment commandEnvironment, @NotNull AppContext appContext)
    {
        return new RepositoryWarningReporter(new ForwardingEventSink(this), appContext.getWarningSettings(), commandEnvironment, commandEnvironment, appContext.getNotifier(), this.fileSystem, appContext.getHostingProviders(), appContext.getRemoteSettings(), appContext.getSettingsRegistry(), appContext.getUsageStats(), appContext.getLicenseInfo(), appContext.getExecutor(), this.navigator.getWarningHandler());
    }

    /**
     * A refresh with selection set to true, no specific paths and silent notification. The message
     * manager and reworder callbacks use it.
     */
    final void refreshAll()
    {
        this.applySelection(true, Set.of(), NotifyMode.SILENT);
    }

    @NotNull
    private static CommitMessageListener createSelectionAdapter(@NotNull CommitViewPanel graphPanel)
    {
        return new MessageForwarder(graphPanel);
    }

}
