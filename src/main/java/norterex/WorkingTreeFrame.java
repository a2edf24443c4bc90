/*
 * Builds and drives a working-tree window that shows a set of open repositories through tabs for
 * changes, branches, outgoing work, output, directories, files and a commit message. The
 * constructor creates the collaborators that need no widgets. createControl then builds the tabs,
 * the selection model and the selection provider. createActions builds FrameActions from those,
 * and createToolBar, registerSettingListeners and afterOpen read the frame actions it stores, so
 * the code needs that order. Each selection change is pushed from the selection provider into the
 * status bar counts, the files filter, the commit viewer, the commit message manager and the
 * window title. disposeFrame removes the settings listeners added along the way and saves the
 * selection state.
 */
package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.AppContext;
import com.miratra.norterex.GitContext;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WorkingTreeFrame extends BaseRepositoryFrame implements RepositoryContainer, norterex.GitContext {
  static final Logger LOG = LoggerFactory.getLogger("norterex.wtFrame");
  
  /**
   * Shared by all frames: each new frame takes the current value as its index and increments it.
   * The index appears in the refresh manager's name and in toString.
   */
  private static int instanceCount;
  
  private final int index = instanceCount++;
  final OpenRepositoriesController repositoryController;
  private final WindowStateStore windowStateStore;
  private final AppSettings settingsBus;
  private final SettingsListener settingsListener;
  private final SettingsListener contextListener;
  /**
   * Yields a pair whose first element is the toolbar layout from the view settings and whose
   * second supplies a default layout; updateToolBarState reads only the first element, as a
   * ToggleModel.
   */
  private final Supplier statusTitleSupplier;
  private final ToolsContext toolsContext;
  private final ToolsHandler toolsHandler;
  private final RepositoryRegistry repositoryRegistry;
  private final CommandRegistry commandRegistry = new CommandRegistry();
  private final TreeModel treeModel;
  final AbstractProgressWrapper progressWrapper;
  private final RepositoryPanel repositoryPanel;
  final AppContext appContext;
  private final ActionManager actionManager;
  private final ActionGroup actionGroup;
  final StatusBarPanel outputStatusBar;
  final OutputTab outputPanel;
  private final OutgoingPanelController outgoingPanelController;
  private final ChangesHandler changesHandler;
  private final BranchesPanel branchesPanel;
  private final WorktreeManager worktreeManager;
  final RefreshManager refreshManager;
  final ListLoaderFactory actionsCoordinator;
  final RepositoryActionHost actionHost;
  final GitContext gitContext;
  final CommitViewer commitViewer;
  private final CommitMessageManager commitMessageManager;
  private final AiStashReworder stashReworder;
  final AiCommitMessageFeature aiCommitMessage;
  final ExecutionSettings uiExecutor;
  private final ChangeSourceProvider changeSourceProvider;
  final CommandEnvironment commandEnvironment;
  private final DialogFactory dialogFactory;
  private final ProviderController commitController;
  private final ReviewContributor reviews;
  private final ChangeSources changeSources;
  private final HostingProviderMenu hostingMenu;
  private final CommitNetProvider commitNets;
  private final RefreshAction refreshAction;
  private final RepositoryListener repositoryListener;
  /**
   * This field and the non-final ones below are assigned in createControl, createActions or
   * createToolBar, after the constructor has finished, and stay null until then.
   */
  private MainTabs mainTabs;
  SelectionModel selectionModel;
  private RepositoryWatcher repositoryWatcher;
  FrameSelectionProvider selectionProvider;
  private LogFilesController logFilesController;
  private FilesPanel filterController;
  FrameActions frameActions;
  private SettingsListener cachedLayoutListener;
  private SettingsListener hostingProvidersListener;
  private Runnable aiStateListener;
  ControlHolder menuBarHolder;
  private ControlHolder toolBar;
  
  /**
   * Creates only the collaborators that need no widgets. Several lambdas created here read fields
   * such as filterController or selectionProvider, which are assigned later, so they can only run
   * once createControl has finished.
   */
  public WorkingTreeFrame(@NotNull AppContext appContext) {
    super(appContext, "project", WindowType.wt);
    initialize();
    this.appContext = appContext;
    UiContext uiContext = getUiContext();
    repositoryController = new OpenRepositoriesController(this, appContext, WindowType.wt, appContext.getPreferences(), uiContext);
    WorkingTreeSettings wtSettings = appContext.getWorkingTreeSettings();
    settingsBus = wtSettings.getSettingsBus();
    windowStateStore = appContext.getFrameSupport().getFrameCommands().getWindowStateStore();
    AppSettings appSettings = wtSettings.getAppSettings();
    treeModel = TreeModel.create(appContext
        .getSelectionStore());
    // The tree model's selection memory starts from the saved selection config; reset writes it
    // back to the same config.
    treeModel.getSelectionMemory().restore(wtSettings
        .getPanelConfig().getSelectionConfig());
    actionManager = appContext.getActionManager();
    actionGroup = actionManager.createGroup("wt");
    outputStatusBar = new StatusBarPanel(getShell());
    // The wrapper reports progress on the status bar, and its reset schedules a status bar update.
    progressWrapper = new WorkingTreeWindowAdapter(this, outputStatusBar);
    outputPanel = new OutputTab(appContext.getMainWindow(), appContext.getJobManager());
    uiExecutor = new UiExecutor(this, uiContext);
    commandEnvironment = new CommandEnvironment(appContext, false,
        uiExecutor.getMode());
    dialogFactory = new DialogFactory(commandEnvironment, appContext);
    reviews = new ReviewContributor(appContext.getReviewSettings());
    changeSources = new ChangeSources(new CommitChangeSource(appContext), new FileChangeSource(appContext), new GitChangeSource(appContext), new BranchChangeSource(appContext), 
        new RemoteChangeSource(appContext), reviews);
    // Resolves a repository reference to the commit net of its tab state, or null when
    // findTabState finds no tab or the tab has no state.
    commitNets = rf -> {
        TabState vq = findTabState(rf);
        return vq != null ? vq.getCommitNet() : null;
      };
    // The worktree callback needs the branches panel, which is created afterwards.
    BranchesPanel[] branchesPanelHolder = new BranchesPanel[1];
    // In the last callback, removed takes precedence: each tab whose path equals repo is passed to
    // removeRepository and changed is ignored. Otherwise, if changed is true, the branches panel
    // is refreshed through the holder, which is filled when the panel is created just below.
    worktreeManager = new WorktreeManager(
        new WorktreeCallbacks(this, uiContext), commandEnvironment, appContext
            .getWorktreeSupport(), appContext.getExecutor(), () -> getShell().isDisposed(), (repo, remoteUrl, removed, changed) -> {
            if (removed) {
              for (RepositoryTab tab : selectionModel.getTabs()) {
                if (tab.getPath().equals(repo))
                  removeRepository(tab); 
              } 
            } else if (changed) {
              branchesPanelHolder[0].refresh();
            } 
          });
    IncomingChangesModel icm = new IncomingChangesModel(commandEnvironment, uiExecutor, actionManager);
    repositoryListener = new RepositoryListener(this);
    // The suffix callback offers to open the Log for the currently selected repository. It returns
    // without showing a dialog when no repository is selected.
    branchesPanel = branchesPanelHolder[0] = BranchesPanel.create(icm, appContext, null, new BranchesViewOptions(true, false, changeSources, new ChangeSourceOptions(false, appContext.getPreferences())), changeSources, repositoryListener, suffix -> {
          FileStatus repo = selectionProvider.getSelectedRepository();
          if (repo == null)
            return; 
          ConfirmDialog.show("sgBranchesOpenPullRequestsInLog", "Open Log", "Do you want to review " + suffix + " in the Log?", "You can see a detailed list of " + suffix + " in the Log's Branches view and review changes in the Graph.", "Open", appContext.getMainWindow().getActiveShell(), uiContext, new OpenLogAction(this, appContext, repo));
        }, worktreeManager);
    StatusRefreshContext context = new StatusRefreshContext(outputStatusBar, List.of(RefreshManager.REFRESH_TAG));
    // The name carries the frame index, so the second frame created in the process gets a refresh
    // manager named "Refresh-1".
    refreshManager = new RefreshManager("Refresh-" + this.index, context, commandEnvironment, appContext
        .getExecutor(), appContext.getRefreshSettings(), appContext.getWorkingTreeSettings().getAppSettings().getRefreshOptions(), appContext
        .getFileMonitor(), worktreeManager, new RefreshCallbacks(this), uiContext);
    WorkScope scope = new WorkScope("frame");
    // The scope is bound to the shell and then passed to the changes handler, the outgoing panel
    // controller and the commit viewer, so all of them share one scope.
    scope.bindTo(getShell());
    WorkQueue workQueue = scope.createQueue(3);
    repositoryPanel = new RepositoryPanel(this.context.getStatusSupport(), this.progressWrapper, this.progressWrapper, this.uiExecutor);
    repositoryPanel.addListener(new RepositoryPanelListener(this, workQueue));
    appContext.getPanelRegistry().register(repositoryPanel);
    gitContext = new GitContext(appContext);
    TabCreator tabCreator = new TabCreator(appContext.getTabSettings(), repositoryPanel, appContext
        .getUiSettings(), appContext.getJobManager().getExecutor(), appContext.getRepositoryManager(), uiContext);
    changesHandler = new ChangesHandler(appSettings.getChangesViewOptions().getValue(), appContext
        .getTextSettings(), appSettings.getChangesFilter(), wtSettings.getPanelConfig().getChangesConfig(), appContext
        .getWorkingTreeSettings().getAppSettings().getTextOptions().getValue(), appContext.getDiffSettings(), commandEnvironment, repositoryPanel, appContext
        .getUsageTracker(), appContext
        .getJobManager(), uiContext, tabCreator, () -> filterController.getFilter().getText(), scope);
    refreshAction = new FrameRefreshAction(this, refreshManager, appContext);
    commandRegistry.add(new SettingsCommand(wtSettings.getLogState()));
    commandRegistry.add(appContext
        .getCommonCommands());
    changeSourceProvider = new FrameChangeSourceProvider(this, refreshManager, appContext
        .getRepositoryManager(), appContext
        .getWorktreeSupport(), appContext
        .getWorkingTreeSettings().getAppSettings().getRefreshOptions());
    actionsCoordinator = new ListLoaderFactory(this, outputPanel, uiExecutor, refreshManager, repositoryPanel, appContext, this, changeSourceProvider, appSettings
        
        .getVcsRecordsValue());
    // Adds a DEFAULT context marker with FULL access to each tab selected when the action runs,
    // not to the tabs selected when it is created.
    ResetAction resetAction = () -> {
        for (RepositoryTab tab : selectionProvider.getSelectedTabs())
          refreshManager.addMarkers(tab, Collections.singleton(new Pair(ContextRef.DEFAULT, AccessMode.FULL))); 
      };
    actionHost = appContext.createActionHost(actionsCoordinator, commandEnvironment, resetAction, dialogFactory, uiExecutor, uiContext);
    outgoingPanelController = new OutgoingPanelController(refreshAction, appContext, actionsCoordinator, appContext, new DisplayExecutor(getShell().getDisplay()), scope, uiContext);
    // Only notifies the outgoing panel that its context changed. It is registered for the
    // modify-history preference and removed again in disposeFrame.
    contextListener = (t) -> outgoingPanelController.contextChanged();
    settingsBus.addListener("settings.preferences.modifyHistory", contextListener);
    CommitSettings commitSettings = appContext.getCommitSettings();
    CommitUtils commitUtils = new CommitUtils(actionsCoordinator, appSettings.getRefreshOptions(), CommitFilter.DEFAULT);
    commitViewer = new CommitViewer(commitSettings, commandEnvironment, appContext.getPreferencesBus(), appContext
        .getUsageTracker(), "action.commit.view.wt", appContext
        .getRepositoryManager(), commitUtils, appContext
        .getMainWindow(), appContext
        .getActionSettings().getCommitMessageOptions(), appContext
        .getUiSettings(), appContext, getShell(), scope, getUiContext());
    // When a log entry is closed, the manager calls closeLogEntry. It reads the current message
    // from the commit viewer on demand.
    commitMessageManager = new CommitMessageManager(commandEnvironment, appContext, (Consumer<Model>) model -> closeLogEntry(model), () -> commitViewer.getMessage(), actionHost
        .getMessageSupport());
    stashReworder = AiStashReworder.create(new StashRewordHost(this), commitMessageManager);
    aiCommitMessage = AiCommitMessageFeature.create(new CommitMessageHost(this), commitMessageManager);
    AppServices services = AppContextServices.of(appContext);
    ReviewProvider providers = new ProviderPlugins(new GitLabHostingSupport(services), new BranchOperation(services));
    commitController = new ProviderController(providers, services, branchesPanel.getLinkPanel(), commandEnvironment, appContext.getPreferencesContext(), uiContext);
    // The same provider plugins are used by the commit controller and by the branches panel.
    branchesPanel.setProviders(providers);
    hostingMenu = new HostingProviderMenu(commitController, getShell());
    appContext.getUsageTracker().track("window.wt");
    toolsContext = new ToolsContext();
    setToolsContext(toolsContext);
    toolsHandler = new WorkingTreeViewFactory(this, wtSettings
        .getToolsSettings());
    toolsContext.register("tools", toolsHandler);
    // Dispatches on the changed setting paths, and more than one branch can run for a single
    // notification. An accelerator change re-registers key bindings, a toolbar or preferences
    // change rebuilds the toolbar, and a tools change reloads the tool handler.
    // registerSettingListeners registers this listener under three paths.
    settingsListener = changedPaths -> {
        if (changedPaths.contains("settings.preferences.accelerators"))
          updateFrameToolsState(); 
        if (changedPaths.contains("settings.toolbar") || changedPaths.contains("settings.preferences"))
          updateToolBarState(); 
        if (changedPaths.contains("settings.preferences.tools"))
          this.toolsHandler.reload(); 
      };
    repositoryRegistry = wtSettings.getRepositoryRegistry();
    // Reads the toolbar layout anew on each call, so a rebuild after a settings change uses the
    // current layout.
    statusTitleSupplier = () -> new ApiPair(
        wtSettings.getViewSettings().getToolbarLayout(), (Supplier<ToggleModel>) () -> FrameCommands.createDefaultLayout(false, false));
    finishInitialization();
  }

  @Override
  public String toString() {
    // Appends the frame index; the first frame created in the process ends with " (index=0)".
    return super.toString() + " (index=" + this.index + ")";
  }

  @Override
  protected Control createToolBar(@NotNull Shell parent) {
    this.toolBar = ControlHolder.create(parent);
    // Each toolbar command is tracked by its id, so a command with id "x" is recorded as
    // "toolbar.main.action.x".
    this.toolBar.setActionListener((Consumer<Command>) shellCommand -> this.appContext.getUsageTracker().track("toolbar.main.action." + shellCommand.getId()));
    // The toolbar updater comes from frameActions, so createActions must have run before the
    // toolbar is created.
    this.frameActions.getToolbarUpdater().attach(this.toolBar);
    return this.toolBar.getControl();
  }

  @Override
  @NotNull
  protected Control createControl(@NotNull Composite parent) {
    Composite frame = new Composite(parent, 262144);
    TabSelection tabSelection = new TabSelection();
    PanelConfig panelConfig = getToolsState().getPanelConfig();
    this.mainTabs = new MainTabs(frame, panelConfig.getTabsConfig());
    this.mainTabs.configure(this.appContext.getWorkingTreeSettings().getPanelConfig().getLayoutConfig(), getUiContext());
    // Tabs are added in the order they appear. tabSelection reports the selected tab's id, and the
    // listeners below compare it with "directories", "files" and "message".
    this.mainTabs.addTab(this.changesHandler.createTab("changes", tabSelection));
    this.mainTabs.addTab(this.branchesPanel.createTab("branches", tabSelection));
    this.mainTabs.addTab(this.outgoingPanelController.createTab("outgoing", tabSelection));
    this.mainTabs.addTab(this.outputPanel.createTab("output", tabSelection));
    // The log files controller is created before the selection model because the model's
    // constructor takes it.
    this
      .logFilesController = new LogFilesController(this.commandRegistry, this.changeSourceProvider, this.refreshManager, this.actionHost, this.actionsCoordinator, this.commandEnvironment, this.commandEnvironment, this, this.actionManager, this.actionGroup, this, this.commitController, this.changeSources, this.repositoryListener, this.refreshAction, this.appContext, getUiContext());
    FileTableState logState = getToolsState().getLogState();
    // The first resolver returns the loaded status of a FileStatus's tab state, and null for any
    // other reference or when there is no state. The second resolver casts its reference to Model
    // to resolve an entry name.
    SelectionModelBuilder builder = new SelectionModelBuilder(rf -> {
          if (rf instanceof FileStatus) {
            TabState vq = TabState.of((FileStatus)rf);
            return (vq != null) ? vq.getStatus() : null;
          } 
          return null;
        }, logState, (rf, bie) -> TreeNameResolver.resolveEntryName(bie, ((Model)rf).getRepository()));
    this.selectionModel = new SelectionModel(builder, this.treeModel, 
        getToolsState().getRepositoryRegistry(), this.logFilesController, logState, this.worktreeManager, 
        
        getToolsState().getAppSettings().getSelectionOptions());
    // The directories tab and the files panel are added only after the selection model exists,
    // since both are built on it.
    this.mainTabs.addTab(createDirectoriesTab(tabSelection));
    this.filterController = new FilesPanel(this.selectionModel, this.treeModel, 
        getToolsState(), this.appContext.getJobManager(), tabSelection, this.changesHandler);
    this.mainTabs.addTab(this.filterController);
    // The model is initialized once all its collaborators are set. It is then given its table
    // config, attached to the changes handler and the status bar listeners, and bound for
    // selection persistence and branch selection.
    this.selectionModel.initialize();
    this.selectionModel.setTableConfig(getToolsState().getViewSettings().getTableConfig());
    this.changesHandler.attach(this.selectionModel, this.outputStatusBar.getListeners());
    SelectionPersistence.bind(this.selectionModel.getTable(), logState, 
        getToolsState().getRepositoryRegistry());
    BranchesSelectionBinder.bind(this.branchesPanel, this.selectionModel, this.commandRegistry);
    this.mainTabs.addTab(createMessageTab(tabSelection));
    this
      .selectionProvider = new FrameSelectionProvider(this.selectionModel, this.branchesPanel, this.outgoingPanelController, tabSelection, this.appContext
        .getUsageTracker());
    // Runs on every selection change. The status bar shows the directory count only on the
    // directories tab and the file count only on the files tab, with zero otherwise; on the files
    // tab with 12 files it shows (0, 12). The filter, commit viewer, commit message manager and
    // title are then updated from the new selection.
    this.selectionProvider.addSelectionListener(() -> {
          String tabId = tabSelection.getSelectedTabId();
          this.outputStatusBar.showCounts(
              "directories".equals(tabId) ? this.selectionProvider.getDirectoriesView().getCount() : 0, "files"
              .equals(tabId) ? this.selectionProvider.getFilesView().getCount() : 0);
          FileStatus selectedRepository = this.selectionProvider.getSelectedRepository();
          this.filterController.update(selectedRepository, this.selectionProvider.getSelectedTabs());
          this.commitViewer.setRepositories(this.selectionProvider.getSelectedRepositories());
          this.commitMessageManager.setRepository(createBranchesOutput(this.selectionProvider));
          updateTitle(this.selectionProvider.getContextSupport().getActiveRepository());
        });
    // The saved state is loaded before the provider is handed to the selection model and the
    // outgoing panel and before it is initialized.
    this.selectionProvider.loadState(getToolsState().getRepositoryRegistry());
    this.selectionModel.setSelectionProvider(this.selectionProvider);
    this.outgoingPanelController.attach(this.selectionProvider);
    this.selectionProvider.initialize();
    this.commitViewer.attach(this.selectionProvider);
    // Any change in the commit viewer refreshes the AI commit message feature.
    this.commitViewer.addChangeListener((Runnable) () -> this.aiCommitMessage.refresh());
    // a refresh hands the repository's new state to the AI features, e.g. a stash whose message is to be generated,
    // and to the branches tab, e.g. the branch that a checkout made current, to the tool bar's commands and to the status bar's count of files
    this.aiStateListener = () -> UiThread.asyncExec(() -> {
      this.commitMessageManager.setRepository(createBranchesOutput(this.selectionProvider));
      this.branchesPanel.refresh();
      this.frameActions.getToolbarUpdater().refresh();
      if ("files".equals(tabSelection.getSelectedTabId()))
        this.outputStatusBar.showCounts(0, this.selectionProvider.getFilesView().getCount());
    }, this);
    // TabState.LISTENERS is static and shared by all frames, so disposeFrame removes this frame's
    // listener again. The work is posted with asyncExec, tied to this frame.
    TabState.LISTENERS.add(this.aiStateListener);
    this.cachedLayoutListener = createContextListener(this.refreshManager, this.appContext, this.selectionProvider);
    // Must run on the UI thread. For every open tab, not just the selected ones, it starts a
    // refresh with a DEFAULT context marker at BASIC access.
    this.hostingProvidersListener = (changedPaths -> {
        UiThread.assertUiThread();
        for (RepositoryTab tab : this.selectionProvider.getAllTabs()) {
          this.refreshManager.refreshRepository(tab, Collections
              .singletonList(new Pair(ContextRef.DEFAULT, AccessMode.BASIC)), false, true, false, null);
        }
      });
    this.appContext
      .getPreferencesBus().addListener("settings.preferences", this.cachedLayoutListener);
    this.appContext
      .getPreferencesBus().addListener("settings.preferences.hostingProviders", this.hostingProvidersListener);
    // The watcher gets the repository registry, the file monitor, this frame and the loader
    // factory, along with the watch options. disposeFrame disposes it.
    this
      .repositoryWatcher = RepositoryWatcher.create(this.repositoryRegistry, this.appContext.getFileMonitor(), this, this.actionsCoordinator, this.appContext
        .getWorkingTreeSettings().getAppSettings().getRefreshOptions().getWatchOptions(), this.appContext
        .getWatchSettings());
    Control statusBar = this.outputStatusBar.createControl(frame);
    // The grid fills the window with the main tabs, puts the action toolbar in the trailing cell
    // aligned to the end, and puts the status bar in the bottom cell.
    GridBuilder grid = GridBuilder.create(frame);
    grid.noMargins();
    grid.add(this.mainTabs.getControl(), grid.fillCell(), 0);
    grid.add(ToolBarFactory.create(this.actionGroup, this.actionManager, frame), grid.trailingCell(), 0, Alignment.END, Alignment.END);
    grid.add(statusBar, grid.bottomCell(), 0);
    return frame;
  }

  @Override
  protected void afterOpen(@NotNull Shell shell) {
    // The window state is restored from the main actions first, and then every frame action is
    // registered with the key bindings.
    this.windowStateStore.restore(this.frameActions.getMainActions(), this.toolsContext, shell);
    updateFrameToolsState();
  }

  @Override
  protected void registerSettingListeners(@NotNull Shell shell) {
    super.registerSettingListeners(shell);
    // The title starts without an active repository and changes once the selection listener
    // reports one.
    updateTitle(null);
    this.mainTabs.restoreLayout();
    this.settingsBus.addListener("settings.preferences.textcomponents", this.changesHandler);
    this.settingsBus.addListener("settings.preferences.fileTableBackground", this.selectionModel);
    // The customize-toolbar action is added when the toolbar is initialized, before the first
    // rebuild in updateToolBarState.
    this.toolBar.initialize((ToolBarInitializer) iz -> iz.add(this.frameActions.getMainActions().get(ActionIds.CUSTOMIZE_TOOLBAR)));
    updateToolBarState();
    this.settingsBus.addListener("settings.preferences.accelerators", this.settingsListener);
    this.settingsBus.addListener("settings.toolbar", this.settingsListener);
    this.settingsBus.addListener("settings.preferences.tools", this.settingsListener);
  }

  @Override
  protected void createActions(Shell shell) {
    FrameCommands commands = this.appContext.getFrameSupport().getFrameCommands();
    // Returns INDEX when the commit area has focus and the changes mode is INDEX, ALL when it has
    // focus in any other mode, and null when it does not have focus.
    Supplier commitType = () -> {
        if (this.changesHandler.isCommitFocused()) {
          if (this.changesHandler.getMode() == ChangeMode.INDEX) {
            return CommitScope.INDEX;
          }
          return CommitScope.ALL;
        } 
        return null;
      };
    DialogHelper dialogHelper = new DialogHelper(this.gitContext.getCommitSupport(), commitType, getToolsState().getAppSettings().getRefreshOptions().getCommitOptions(), this.appContext.getJobManager().getExecutor(), getUiContext(), this.actionsCoordinator, this.commandEnvironment, this.appContext
        .getTabSettings(), this.uiExecutor);
    // Needs selectionProvider, mainTabs, selectionModel and filterController, all of which
    // createControl assigns, so createControl must run first.
    this
      .frameActions = new FrameActions(this.actionHost, this.appContext, this, this.selectionProvider, commands.getCommandSet(), this.appContext, this.refreshManager, this.commitNets, this.outputPanel, this.selectionModel, this.changesHandler, this.gitContext, dialogHelper, this.mainTabs, this.statusTitleSupplier, this.outgoingPanelController, this.branchesPanel, this.treeModel.getSelectionMemory(), this.reviews, this.toolsHandler, this.aiCommitMessage, this.filterController.getFilter(), this.appContext, createFrameListener(), this.worktreeManager, this.stashReworder);
    ActionMap frameActionsMap = this.frameActions.getMainActions();
    this.selectionProvider.addSelectionListener(() -> this.frameActions.getToolbarUpdater().refresh());
    this.menuBarHolder = ControlHolder.of(getShell());
    this.menuBarHolder.install(MenuBarFactory.create(frameActionsMap, this.repositoryController));
    this.aiCommitMessage.attach(new MenuRegistry(), new Keymap(), shell);
    // The AI menu is added to the menu bar installed just above.
    addAiMenu(shell.getMenuBar());
    this.changesHandler.setActions(frameActionsMap, commands.createChangesActions(frameActionsMap));
    this.outputPanel.setActions(commands.getOutputActions(), frameActionsMap);
    this.filterController.setActions(frameActionsMap);
    // On each fill, the hosting provider menu goes first, followed by the panel's own toolbar
    // items.
    this.branchesPanel.setToolbarContributor((ToolbarContributor) kr -> {
          kr.add(this.hostingMenu);
          this.branchesPanel.fillToolbar(kr);
        });
    this.selectionProvider.activate();
    ToolsSettings toolsState = getToolsState().getToolsSettings();
    this.selectionModel.setMenus(
        new FileTableMenu(this, this.frameActions
          .getFileTableActions(), toolsState, false, this.selectionProvider, this.appContext
          .getFileTableSettings(), getUiContext()), new FileTableKeyHandler(this, this.frameActions
          .getMainActions(), toolsState));
    ActionMap changesPanelActionsMap = this.frameActions.getBranchesActions();
    CommitActionState commitState = new CommitActionState(this.actionHost, this.appContext, this.appContext);
    this.branchesPanel.setMenu(new BranchesMenu(this, true, this.selectionProvider, toolsState, this.actionHost, this.commitController, this.appContext
          .getHostingSupport(), commitState), changesPanelActionsMap);
    // Supplies the provider's current selection when a bound action runs, rather than the
    // selection at binding time.
    Supplier context = () -> this.selectionProvider.getSelection(true);
    // A double-click runs the primary branch action with the default action as its other choice.
    // Enter has three choices: secondary, alternate and fallback.
    this.branchesPanel.bindDoubleClick(ActionIds.BRANCH_PRIMARY_ACTION, ActionIds.BRANCH_DEFAULT_ACTION, changesPanelActionsMap, context);
    this.branchesPanel.bindEnter(ActionIds.BRANCH_SECONDARY_ACTION, ActionIds.BRANCH_ALTERNATE_ACTION, ActionIds.BRANCH_FALLBACK_ACTION, changesPanelActionsMap, context);
    this.branchesPanel.setActions(commands.createBranchesActions(changesPanelActionsMap));
    ActionMap outgoingPanelActionsMap = this.frameActions.getOutgoingActions();
    this.outgoingPanelController.addActions(commands.createOutgoingActions(outgoingPanelActionsMap));
    this.outgoingPanelController.addActions(commands.createOutgoingToolbar(outgoingPanelActionsMap));
    this.outgoingPanelController.setActionMap(outgoingPanelActionsMap);
    // Adds the file table action for each location that FrameCommands lists to the selection
    // model.
    for (ActionKey location : FrameCommands.getFileTableLocations())
      this.selectionModel.addAction(this.frameActions.getFileTableActions().get(location)); 
    this.selectionModel.setFrame(this);
    StashHandler stashHandler = new StashHandler(this.selectionProvider, this.gitContext.getStashSupport(), this.gitContext
        .getRepositoryProvider(), 
        dialogHelper, this.actionHost, this.appContext
        .getActionSettings());
    // Stash operations started by a drop go through the same dialog helper and action host as the
    // frame actions.
    this.selectionModel.setDropHandler(new StashDropHandler(this, stashHandler));
  }

  @Override
  protected void disposeFrame() {
    // The first reset stores the tab layout and clears the open repositories before the listeners
    // are removed.
    reset();
    this.frameActions.dispose();
    this.repositoryWatcher.dispose();
    // Together with the removals below, this covers each listener registered in the constructor,
    // createControl and registerSettingListeners.
    this.settingsBus.removeListener(this.settingsListener);
    this.settingsBus.removeListener(this.selectionModel);
    this.settingsBus.removeListener(this.changesHandler);
    this.appContext.getPreferencesBus().removeListener(this.cachedLayoutListener);
    this.appContext.getPreferencesBus().removeListener(this.hostingProvidersListener);
    this.settingsBus.removeListener(this.contextListener);
    this.commitController.cancelAll();
    // The selection provider's state is written to the repository registry, the same registry that
    // createControl loaded it from.
    this.selectionProvider.saveState(getToolsState().getRepositoryRegistry());
    reset();
    this.selectionModel.dispose();
    this.repositoryPanel.dispose();
    this.appContext
      .getPanelRegistry().unregister(this.repositoryPanel);
    this.dialogFactory.getDialogs().closeAll();
    this.changesHandler.dispose();
    // Without this removal, the static listener list would keep calling into this disposed frame.
    TabState.LISTENERS.remove(this.aiStateListener);
    this.outputPanel.dispose();
    this.commitViewer.dispose();
    this.outgoingPanelController.dispose();
    this.actionGroup.dispose();
    this.outputStatusBar.stopRefreshing();
    super.disposeFrame();
  }

  @Override
  public WorkState getPanel() {
    // BUSY only when at least one repository is open and the repository panel is not idle; IDLE
    // otherwise.
    return (!getRepositories().isEmpty() && isBusy()) ? WorkState.BUSY : WorkState.IDLE;
  }

  @Override
  @NotNull
  protected WorkState getActivityState() {
    WorkState panel = getPanel();
    return panel;
  }

  @Override
  protected void closeWindow(boolean onlyIfDirty) {
    // The first argument is true when any selected entry has loaded changes on a branch with an
    // upstream, as checked by containsCommittableChanges.
    closeWindow(containsCommittableChanges(this.selectionModel
          .getSelectedEntries()), onlyIfDirty, 
        getToolsState().getPanelConfig().getLayoutConfig(), super::closeWindow);
  }

  @Override
  protected void reset() {
    // The layout is always stored. The rest runs only when repositories are open: it clears them,
    // refreshes the log files, saves the selection memory, updates the branch selection and clears
    // the output.
    this.mainTabs.storeLayout();
    Set<RepositoryTab> oldSelection = getRepositories();
    if (oldSelection.isEmpty())
      return; 
    this.selectionModel.setRepositories(new LinkedHashSet<>());
    this.logFilesController.refresh();
    this.treeModel.getSelectionMemory().save(getToolsState().getPanelConfig().getSelectionConfig());
    this.branchesPanel.updateSelection();
    this.outputPanel.clear();
  }

  @Override
  @NotNull
  public LinkedHashSet getRepositories() {
    // openRepositories and removeRepositories change the set they receive from here before
    // comparing it or passing it back.
    LinkedHashSet selection = this.selectionModel.getRepositories();
    return selection;
  }

  @Override
  public void removeRepositories(@NotNull Set repositories) {
    // Removing exactly the open set does a full reset. Otherwise only the rest is kept: with {A,
    // B, C} open, removing {B} leaves {A, C}.
    if (getRepositories().equals(repositories)) {
      reset();
    } else {
      final LinkedHashSet kept = getRepositories();
      kept.removeAll(repositories);
      this.selectionModel.setRepositories(kept);
    } 
  }

  @Override
  public boolean isBusy() {
    // Busy as long as the repository panel reports that it is not idle.
    return !this.repositoryPanel.isIdle();
  }

  @Override
  public void openRepositories(@NotNull Set repositories, FileStatus activeRepository, boolean checkMissingRepositories, boolean replaceRepositories) {
    // Requires at least one repository. activeRepository is only logged, and the private overload
    // does the work.
    Assertions.check((repositories.size() > 0));
    LOG.info("Open repositories: " + repositories + ", activeRepository=" + activeRepository);
    openRepositories(repositories, checkMissingRepositories, replaceRepositories);
  }

  @Override
  @NotNull
  public ReadResult getRepositoryModel() {
    WorkingTreeContextSupport workingTreeContextSupport = this.selectionProvider.getContextSupport();
    return new ReadResult(workingTreeContextSupport
        .getRoot(), workingTreeContextSupport.getEntries());
  }

  @Override
  public boolean hasPendingChanges() {
    // Returns true while the selection provider is not processing a command.
    return !this.selectionProvider.isProcessingCommand();
  }

  @Override
  @NotNull
  public List getRepositoryTabs() {
    List<RepositoryTab> selection = this.selectionModel.getTabs();
    return selection;
  }

  @Override
  @NotNull
  public GitClient getGitExecutable() {
    GitClient executable = this.appContext
      .findGitExecutable(false, getUiContext());
    return executable;
  }

  RepositoryPanel getRepositoryPanel() {
    return this.repositoryPanel;
  }

  public OpenRepositoriesController getRepositoryController() {
    return this.repositoryController;
  }

  @NotNull
  public StatusBarHandler createStatusBarHandler() {
    return new FrameStatusBarHandler(this);
  }

  private void removeRepository(RepositoryTab tab) {
    // Refreshes the tab with an empty marker set and all three flags false.
    this.refreshManager.refreshRepository(tab, Set.of(), false, false, false, null);
  }

  @Nullable
  private ToolViewState createChangesView(@NotNull ToolConfig config) {
    return ToolView.createState(config, this.selectionProvider, this.appContext.getHostingSupport(), this.actionHost.getRepositoryActions(), this.actionHost
        .getMessageSupport());
  }

  /**
   * If replacing and every requested repository is already open, the method only selects them:
   * with {A, B} open, opening {B} selects B and returns. With {A, B} open and {B, C} requested,
   * the overlap {B} is non-empty and differs from {B, C}, so the output is cleared. With {C}
   * requested, the overlap is empty and the output is kept.
   */
  private void openRepositories(@NotNull Set repositories, boolean checkMissingRepositories, boolean replaceRepositories) {
    Set<RepositoryTab> oldSelection = getRepositories();
    if (replaceRepositories && oldSelection.containsAll(repositories)) {
      this.selectionModel.selectRepositories(repositories);
      return;
    } 
    boolean firstTime = oldSelection.isEmpty();
    oldSelection.retainAll(repositories);
    if (oldSelection.size() > 0 && 
      !oldSelection.equals(repositories))
      this.outputPanel.clear(); 
    Set missingRepositories = this.selectionModel.addRepositories(repositories);
    this.selectionModel.refreshTabs();
    // A single repository is selected automatically only on the first open or when replacing. With
    // two or more, the selection is left unchanged.
    if ((firstTime || replaceRepositories) && repositories.size() == 1)
      this.selectionModel.selectRepositories(repositories); 
    if (firstTime)
      this.branchesPanel.initializeSelection(); 
    // Repositories that the selection model reports as missing are offered for removal only when
    // the caller asks for that check.
    if (checkMissingRepositories && missingRepositories.size() > 0)
      BaseRepositoryFrame.confirmRemoveMissing(missingRepositories, getToolsState()
          .getRepositoryRegistry(), this); 
  }

  /**
   * Must run on the UI thread. With an active repository, the title reads "<repository
   * description> - <window title>". Without one, only the window title is used; license details
   * are appended in both cases.
   */
  private void updateTitle(@Nullable FileStatus activeRepository) {
    UiThread.assertUiThread();
    StringBuilder builder = new StringBuilder();
    if (activeRepository != null) {
      builder.append(describeRepository(activeRepository));
      builder.append(" - ");
    } 
    appendTitle(builder, WindowType.wt, this.appContext
        .getLicenseManager().getTitleSuffix());
    LicenseReviewChecks.appendLicenseDetails(this.appContext.getLicenseInfo(), builder);
    setTitle(builder.toString());
  }

  private void updateToolBarState() {
    this.frameActions.getToolbarUpdater().refresh();
    // The first element of the supplier's pair is the current toolbar layout, which is used both
    // for the items and for the mapping below.
    ToggleModel menuBarState = (ToggleModel)((ApiPair)this.statusTitleSupplier
        .get()).first;
    // For each rebuilt command, the layout's mapping is applied from the main actions. If the
    // extra toolbar action exists and is enabled in the view settings, the command is made visible
    // if it was hidden, and the action is added to it.
    this.toolBar.rebuild(menuBarState.getItems(), shellCommand -> {
          ActionMap frameActionsMap = this.frameActions.getMainActions();
          CommandRegistryBuilder.applyMapping(menuBarState, shellCommand, frameActionsMap);
          Command action = frameActionsMap.find(ActionIds.TOOLBAR_EXTRA_ACTION);
          if (action != null && this.appContext
            .getWorkingTreeSettings().getViewSettings().isExtraActionEnabled()) {
            if (!shellCommand.isVisible())
              shellCommand.setVisible(true);  
            shellCommand.add(action);
          }
        });
  }

  /**
   * Registers every frame action with the key binding registry. It is called after the window
   * opens and whenever the accelerator settings change.
   */
  private void updateFrameToolsState() {
    ListenerRegistry registry = this.context.getKeyBindings().getRegistry();
    for (Command command : this.frameActions.getAllActions())
      registry.register(command); 
  }
  
  private void addAiMenu(Menu menuBar) {
    MenuItem item = new MenuItem(menuBar, SWT.CASCADE);
    item.setText("AI");
    Menu menu = new Menu(item);
    item.setMenu(menu);
    // On every show, the old items are disposed and the menu is filled again from the AI commit
    // message action, so it reflects the action's current state.
    menu.addListener(SWT.Show, e -> {
        for (MenuItem old : menu.getItems())
          old.dispose(); 
        ((Selectable)this.aiCommitMessage.getAction()).fillMenu(new MenuBuilder(false, menu));
      });
  }
  
  private TabView createDirectoriesTab(TabSelection tabSelection) {
    return new DirectoriesTab(this, "directories", "Repositories", tabSelection);
  }

  private TabView createMessageTab(TabSelection tabSelection) {
    MessageTab tabView = new MessageTab(this, "message", CommitMessageTexts.getTabTitle(), tabSelection);
    // The commit viewer shows its message only while the "message" tab is selected, and this is
    // re-evaluated on each tab change.
    tabSelection.addListener(() -> this.commitViewer.setMessageVisible("message".equals(tabSelection.getSelectedTabId())));
    return tabView;
  }

  @NotNull
  private WorkingTreeSettings getToolsState() {
    // Reads the working tree settings from the app context on every call instead of caching them.
    WorkingTreeSettings wtSettings = this.appContext.getWorkingTreeSettings();
    return wtSettings;
  }

  @Nullable
  private TabState findTabState(@NotNull RepoRef repositoryRef) {
    // Returns null when no tab matches the reference; otherwise returns the state of the matched
    // tab for the matched repository.
    ApiPair<RepositoryTab, FileStatus> lookupResult = RepositoryContainer.findTab(repositoryRef, this);
    if (lookupResult == null)
      return null; 
    return lookupResult.first.getState(lookupResult.second);
  }

  @Nullable
  private ActionSettingsHolder createBranchesOutput(FrameSelectionProvider source) {
    // Combines the selected repository, the commit viewer's branch context and the commit net
    // lookup, as passed to the commit message manager.
    return BranchesOutputFactory.create(source.getSelectedRepository(), this.commitViewer
        .getBranchContext(), this.commitNets);
  }
  
  private void closeLogEntry(Model model) {
    // Releases the model's registry entry and then refreshes files. The loop refreshes each
    // selected repository with the first flag set.
    ModelRegistry.release(model.getId());
    FileRefresher.refresh();
    // this window starts no file refreshers: its own refresh reads the repositories, and so their AI configuration, again
    for (RepositoryTab tab : SelectionModel.toTabs(this.selectionProvider.getSelectedRepositories()))
      this.refreshManager.refreshRepository(tab, Set.of(), true, false, false, null);
  }
  
  private static SettingsListener createContextListener(RefreshManager refreshManager, AppContext context, FrameSelectionProvider selection) {
    ActionSettings refreshSettings = context.getActionSettings();
    return new PreferencesListener(refreshSettings, selection, refreshManager);
  }

  /**
   * Skips repositories without a branch upstream, without tab state, without status, or whose
   * status branch has no upstream. It returns true at the first one left that has loaded changes.
   * A repository with an upstream and 3 loaded changes returns true; one without an upstream and
   * with 5 changes is skipped.
   */
  private static boolean containsCommittableChanges(@NotNull Set repositories) {
    for (FileStatus repository : (Set<FileStatus>)repositories) {
      Branch branch = repository.getBranch();
      if (branch == null || !branch.hasUpstream())
        continue; 
      TabState state = TabState.of(repository);
      if (state == null)
        continue; 
      RepositoryStatus status = state.getStatus();
      if (status == null || status.getBranch() == null || !status.getBranch().hasUpstream())
        continue; 
      if (status.isLoaded() && status.getChangeCount() > 0)
        return true; 
    } 
    return false;
  }
}
