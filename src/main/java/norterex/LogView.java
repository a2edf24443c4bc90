/*
 * Hosts the log window: the constructor wires a task queue, a refresh worker, the model state, a
 * router over the hosting providers, the graph presenter, the selection, range actions and text
 * panels, and later lifecycle hooks build tabs, menus and key bindings on top of them.
 * Repositories come in through openRepositories, openLog or showInLog. Loading runs as a
 * LogLoadTask on the task queue, and its listener registers the tree in logModelState and calls
 * showLoadedModel to make it the active, displayed repository. Refresh requests funnel through
 * refresh and refreshModel, which either submit a LogViewRefreshTask or refresh status directly.
 * createControl assigns toolbar and logInput, which createActions passes on, and createActions
 * assigns the delegate that key bindings, the tool bar and the settings listener use, so these
 * hooks must run in that order.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogView extends BaseRepositoryFrame implements LogRefreshable, RootProvider {
	/**
	 * Read by isDisplayed: when true, a repository with the same top-level path as the active one,
	 * and a kind that the active kind includes, counts as displayed.
	 */
	private static final com.miratra.q.core.prop.BooleanProp SAME_REPOSITORY_PROP = new SameRepositoryProp ();
	/**
	 * Read by isDisplayed: when true, every repository counts as displayed, so refresh always
	 * refreshes at once instead of marking the repository for later.
	 */
	private static final com.miratra.q.core.prop.BooleanProp MULTI_WINDOW_PROP = new MultiWindowProp ();

	static final Logger FRAME_LOG = LoggerFactory.create ("norterex.logFrame");
	static final Logger COMMAND_LOG = LoggerFactory.create ("norterex.log.command");

	/**
	 * Set on the log output by refreshInternal while the status of an unchanged graph is being
	 * refreshed.
	 */
	static final String SCANNING_TEXT = Translations.get ("Scanning WT");

	/* ===== Fields ===== */

	private final TabSelection ids = new TabSelection ();
	/**
	 * Shared by the tree anchors, the load tasks and the change coordinator's options, and
	 * disposed in disposeFrame.
	 */
	private final SelectionPolicy selectionPolicy;
	final StatusBarPanel statusBar;
	final ProgressJobQueue taskQueue;
	final AbstractProgressWrapper progressWrapper;
	final GraphAnchors graphAnchors;
	final LogTree logTree;
	private final WorktreeManager worktreeManager;
	final ChangeCoordinator changeCoordinator;
	private final LogActions logActions;
	final TextComponents textComponents;
	final com.miratra.norterex.AppContext appContext;
	final ActionHost actionHost;
	private final WtIndexController wtIndexController;
	final LogRefreshWorker refreshWorker;
	private final UiExecutor uiExecutor;
	final LogPresenter logPresenter;
	private final GraphSelection graphSelection;
	final RangeActions rangeActions;
	private final CommentsController commentsController;
	final LogOutputPanel outputPanel;
	private final DebugLogPanel debugLogPanel;
	private final SettingsListener settingsListener;
	/**
	 * Yields a Pair whose first element is the toolbar model for the selected tab and whose second
	 * supplies a toggle model; updateMenu reads only the first element.
	 */
	private final Supplier modelSupplier;
	private final ActionManager actionManager;
	private final ActionGroup actionGroup;
	private final PullRequestRefresher pullRequestRefresher;
	private final HostingProviderMenu hostingMenu;
	private final PullRequestReviewProvider reviewProvider;
	private final ToolsHandler toolsHandler;
	private final ProgressFrame progressFrame;
	private final com.miratra.norterex.ContextHelper contextHelper;
	final CommandEnvironment commandEnvironment;
	private final RepositoryPreferences preferences;
	final ProviderRouter providerRouter;
	private final ViewSettings viewSettings;
	final StateHolder stateHolder;
	final LogRefreshManager refreshManager;
	final LogModelState logModelState;
	final OpenRepositoriesController repositoryController;
	private final LogContextMenu contextMenu;
	private final LogCommandFactory commandFactory;
	private final CommitUtils commitUtils;
	private final StateWatcher stateWatcher;
	private final CommitMessageManager commitMessageManager;
	private final CommitAnnotator commitAnnotator;
	private final AiStashReworder stashReworder;

	/**
	 * Assigned in createControl; reset, the model supplier and createActions all read it, so none
	 * of them may run before createControl.
	 */
	private LogToolbar toolbar;
	/**
	 * Assigned in createControl and passed to the delegate, tree listener, graph selection and
	 * commit actions in createActions.
	 */
	LogInputHandler logInput;
	/**
	 * Assigned in createActions; the settings listener, registerKeyBindings, createToolBar and
	 * updateMenu dereference it.
	 */
	private LogDelegate delegate;
	/**
	 * Created in createToolBar; shellCreated and updateMenu use it afterwards.
	 */
	private ControlHolder menuHolder;
	/**
	 * Set by openLog while a target is being opened and cleared once a load task for it has been
	 * submitted.
	 */
	@Nullable PendingOpen pendingOpen;
	/**
	 * True only while the load listener changes a tree under the tree lock, so that the
	 * active-change listener ignores the tree events this causes.
	 */
	private boolean opening;
	ControlHolder popupHolder;

	/* ===== Initialization ===== */

	public LogView (@NotNull com.miratra.norterex.AppContext appContext) {
		super (appContext, "log", WindowType.log);
		initialize ();

		this.appContext = appContext;
		preferences = appContext.getRepositoryPreferences ();
		wtIndexController = new WtIndexController (appContext.getConfig ().getWtIndexOptions (), true);
		// The manager's callback always refreshes in DEFAULT mode; a null root means the active
		// repository.
		refreshManager =
			new LogRefreshManager (
				(force, ids, root) -> refresh (force, ids, RefreshMode.DEFAULT, root),
				RefreshOptions.DEFAULT,
				appContext.getScheduler (),
				appContext.getRepositoryManager (),
				appContext.getFileMonitor ());
		outputPanel = new LogOutputPanel (appContext.getConfig (), appContext.getAppearance ());
		debugLogPanel = new DebugLogPanel ();
		actionManager = appContext.getActionManager ();
		actionGroup = actionManager.createGroup ("log");
		statusBar = new StatusBarPanel (getShell ());
		progressWrapper = new LogViewProgress (this, statusBar);
		progressFrame = new ProgressFrame ("frame");
		progressFrame.setShell (getShell ());

		// The handle goes to the task listener, so activity on the task queue is reported in this
		// progress section.
		final ProgressHandle progressHandle = progressFrame.addSection (
			3, 200, "progress"
		);

		UiContext uiContext = getUiContext ();
		// The same progress wrapper serves as both progress arguments; the queue is registered
		// with the application here and unregistered in disposeFrame.
		taskQueue =
			new ProgressJobQueue (
				appContext.getExecutor (),
				progressWrapper,
				progressWrapper,
				new UiExecutor (this, uiContext));
		taskQueue.addListener (new LogViewTaskListener (this, progressHandle));
		appContext.getTaskQueueRegistry ().register (taskQueue);
		uiExecutor = new UiExecutor (this, uiContext);
		refreshWorker = new LogRefreshWorker (
			taskQueue,
			appContext,
			uiExecutor,
			outputPanel,
			new LogViewWorkerHook (this));

		final Settings settings = appContext.getSettings ();
		final MessageTemplates templateManager = appContext.getTemplateManager ();

		commandEnvironment = new CommandEnvironment (appContext, false, uiContext);

		// Adapter that resolves the log model and root settings of any repository through the
		// application context; it is handed to the graph anchors and the log tree.
		LogModelProvider logModel = new LogModelProvider () {
			@NotNull
			@Override
			public LogModel getLogModel (@NotNull RepoRef repository) {
				return appContext.getRepositoryModel (repository).getModelState ().getLogModel ();
			}

			@NotNull
			@Override
			public LogRootSettings getLogRootSettings (@NotNull Path repository) {
				return appContext.getRepositoryContext (() -> repository).getConfig ().getLogRootSettings ();
			}
		};

		final DialogFactory dialogs = new DialogFactory (commandEnvironment, appContext);

		// Forces a full refresh in RESET mode of every event; with a null root, refresh picks the
		// active repository.
		ResetAction refreshResetRunnable = () -> refresh (
			true,
			Collections.singleton (RefreshEvent.ALL),
			RefreshMode.RESET,
			null
		);
		actionHost = appContext.createActionHost (
			refreshWorker,
			commandEnvironment,
			refreshResetRunnable,
			dialogs,
			uiExecutor,
			uiContext
		);
		contextHelper = new com.miratra.norterex.ContextHelper (appContext);
		commandFactory =
			new LogCommandFactory (
				refreshWorker,
				appContext.getRepositoryList (),
				commandEnvironment,
				commandEnvironment,
				appContext.getExecutor (),
				actionManager,
				actionGroup,
				() -> appContext.createSession (false, getUiContext ()),
				actionHost,
				appContext.getPlatform (),
				appContext.getPreferences ().getGeneral (),
				settings,
				appContext.getUsageTracker (),
				appContext.getNotifier (),
				appContext.getScheduler (),
				uiContext);
		logModelState =
			new LogModelState (
				wtIndexController,
				refreshManager,
				appContext.getExecutor (),
				this,
				commandFactory,
				taskQueue);
		final LogActionContext logActionContext = new LogActionContext (actionHost, refreshWorker);
		reviewProvider =
			new PullRequestReviewProvider (
				new LogReviewContext (appContext, logModelState),
				logModelState,
				logModelState,
				logActionContext,
				appContext);
		final GitLabHostingProvider gitLabProvider =
			new GitLabHostingProvider (
				appContext,
				logModelState,
				logActionContext.getEnvironment (),
				appContext);
		final GitHubHostingProvider githubProvider =
			new GitHubHostingProvider (
				appContext,
				logModelState,
				actionHost,
				appContext);
		final GitHubEnterpriseProvider githubEnterpriseProvider =
			new GitHubEnterpriseProvider (
				appContext,
				logModelState,
				logActionContext.getEnvironment (),
				appContext);
		final BitbucketHostingProvider bitbucketProvider =
			new BitbucketHostingProvider (
				appContext,
				logModelState,
				actionHost,
				appContext);
		BitbucketServerProvider bitbucketServerProvider =
			new BitbucketServerProvider (
				appContext,
				logModelState,
				logActionContext.getEnvironment (),
				appContext);
		final AzureHostingProvider azureProvider = new AzureHostingProvider (appContext, logActionContext.getEnvironment ());
		providerRouter =
			new ProviderRouter (
				reviewProvider,
				AppContextServices.of (appContext),
				gitLabProvider,
				githubProvider,
				githubEnterpriseProvider,
				bitbucketProvider,
				bitbucketServerProvider,
				azureProvider);
		// The message manager clears caches with clearCaches and checks isDisposed before acting
		// on this window.
		commitMessageManager =
			new CommitMessageManager (
				commandEnvironment,
				appContext,
				(Consumer<Model>) LogView::clearCaches,
				this::isDisposed,
				uiContext);
		CommitMessageReworder.create (LogView::clearCaches, commitMessageManager);

		LogViewActions actions = new LogViewActions (this);
		commitAnnotator = CommitAnnotator.create (
			actions,
			commitMessageManager,
			refreshWorker);
		stashReworder = AiStashReworder.create (actions, commitMessageManager);

		// Copies the RGB of the system list background into a new Color on the shell's display for
		// the graph.
		final Color graphBackgroundColor = new Color (getShell ().getDisplay (), getShell ().getDisplay ().getSystemColor (org.eclipse.swt.SWT.COLOR_LIST_BACKGROUND).getRGB ());
		logPresenter =
			new LogPresenter (
				logModelState,
				null,
				appContext,
				providerRouter,
				providerRouter,
				logModelState,
				commandEnvironment,
				uiExecutor,
				logModelState,
				progressFrame,
				wtIndexController,
				LogViewSelection.DEFAULT,
				(Function<GraphState, GraphOption>) state -> GraphOption.DEFAULT,
				debugLogPanel,
				graphBackgroundColor,
				null,
				taskQueue,
				() -> updateCommitMessageFocus (),
				uiContext);
		graphSelection =
			new GraphSelection (
				logModelState,
				appContext.getConfig (),
				true,
				providerRouter,
				appContext.getFileViewers (),
				appContext.getMergeTools (),
				appContext.getClipboard ());
		// Provider events refresh the graph selection asynchronously on the UI thread.
		providerRouter.addListener (event -> UiThread.asyncExecFor (() -> graphSelection.refresh (), graphSelection));
		final LogGraphView graphView = logPresenter.getGraphView ();
		graphView.addGraphListener (new LogViewGraphListener (this));
		providerRouter.addListener (new LogViewProviderListener (this));
		final LogGraphPanel graphPanel = logPresenter.getGraphPanel ();
		selectionPolicy =
			new SelectionPolicy (
				true,
				appContext.getConfig ().getWtIndexOptions ());
		// Tree anchors use the logModel adapter and the shared selection policy; disposed in
		// disposeFrame.
		graphAnchors = GraphAnchors.create (
			false, graphPanel, providerRouter, preferences, logModel, false, selectionPolicy);
		// Both lambdas below answer only for the repository currently held by the node cache: they
		// return its working refs or head id when the given ref matches, and null otherwise or
		// when no cache exists.
		logTree =
			LogTree.create (
				appContext.getRepositoryList (),
				t -> {
					LogGraphRefresher graphModel = logModelState.getNodeCache ();
					if (graphModel == null) {
						return null;
					}
					return RepoRefs.matches (t, graphModel.getRepository ())
						? graphModel.getCurrentLog ().getWorkingRefs ()
						: null;
				},
				appContext.getStateTracker (),
				new LogViewNodeListener (this),
				t -> {
					LogGraphRefresher graphModel = logModelState.getNodeCache ();
					if (graphModel == null) {
						return null;
					}
					return RepoRefs.matches (t, graphModel.getRepository ())
						? graphModel.getCurrentLog ().getHeadId ()
						: null;
				},
				logModel);

		// Holder lets the worktree listener reach the change coordinator that is created afterwards.
		ChangeCoordinator[] changeManagerHolder = new ChangeCoordinator[1];
		// The change callback visits every tree and skips those with no repository at the source
		// path; a worktree change forces a RESET refresh of that repository, and a statistics
		// change updates the graph panel and, when a graph model exists, pushes its statistics to
		// the change coordinator.
		worktreeManager = new WorktreeManager (
			new LogViewPathListener (this, uiContext),
			commandEnvironment,
			appContext.getFileMonitor (),
			appContext.getScheduler (),
			() -> getShell ().isDisposed (),
			(src, dest, worktreeChanged, staticsChanged) -> {
				for (LogSource treeModel : logTree.getTrees ()) {
					LogState repository = treeModel.getRepositoryAt (src);
					if (repository == null) {
						continue;
					}

					if (worktreeChanged) {
						refreshModel (repository, true, Set.of (), RefreshMode.RESET);
					}
					if (staticsChanged) {
						graphPanel.updateStatistics ();
						LogGraphRefresher graphModel = logPresenter.getGraphPanel ().getGraphModel ();
						if (graphModel != null) {
							changeManagerHolder[0].updateStatistics (graphModel.getRepository (), graphModel.getCurrentLog ().getStatistics ());
						}
					}
				}
			});

		final ViewCache viewCache = new ViewCache ();
		ViewCacheHelper.attach (viewCache, graphAnchors);
		// The same instance is stored in the field and in the holder that the worktree callback
		// reads.
		changeCoordinator =
			changeManagerHolder[0] =
				ChangeCoordinator.create (
					appContext.createUiContext (uiExecutor),
					appContext,
					viewCache,
					new LogViewOptions (true, true, providerRouter, selectionPolicy),
					providerRouter,
					new LogViewMenu (this, graphView),
					logModelState,
					worktreeManager);
		// Hosts whose pull requests the refresher polls; each is then given the refresher, which
		// cannot exist before this list.
		final List pullRequestHosts = new ArrayList<> ();
		pullRequestHosts.add (gitLabProvider);
		pullRequestHosts.add (githubProvider);
		pullRequestHosts.add (githubEnterpriseProvider);
		pullRequestHosts.add (bitbucketProvider);
		pullRequestHosts.add (bitbucketServerProvider);
		pullRequestRefresher =
			new PullRequestRefresher (
				pullRequestHosts,
				AppContextServices.of (appContext),
				graphPanel,
				providerRouter,
				commandEnvironment,
				appContext.getPreferencesContext (),
				true,
				uiContext);
		gitLabProvider.setRefresher (pullRequestRefresher);
		githubProvider.setRefresher (pullRequestRefresher);
		githubEnterpriseProvider.setRefresher (pullRequestRefresher);
		bitbucketProvider.setRefresher (pullRequestRefresher);
		bitbucketServerProvider.setRefresher (pullRequestRefresher);
		azureProvider.setRefresher (pullRequestRefresher);
		// Connects the presenter to the coordinator, refresher and anchors built above.
		logPresenter.connect (
			changeCoordinator,
			pullRequestRefresher,
			graphAnchors);

		// Graph updates resync the tree's selection; a new graph model makes the change
		// coordinator refresh.
		graphView.addUpdateListener (view -> logTree.updateSelection ());
		graphView.addModelListener (view -> changeCoordinator.refresh ());

		hostingMenu = new HostingProviderMenu (pullRequestRefresher, getShell ());
		commentsController =
			new CommentsController (
				appContext.getConfig ().getStorage ().getRoot ().getChild ("log.comments"),
				providerRouter,
				appContext.getAppearance (),
				graphPanel,
				graphView,
				graphSelection,
				appContext.getScheduler (),
				uiContext);
		reviewProvider.setNavigator (logPresenter.getNavigator ());
		commitUtils =
			new CommitUtils (refreshWorker, appContext.getLinkSettings (), LinkStyle.DEFAULT);
		// The selection hook and this view let the actions call back into the window.
		logActions =
			new LogActions (
				false,
				getShell (),
				providerRouter,
				providerRouter,
				logPresenter.getNavigator (),
				templateManager,
				commitUtils,
				appContext.getUsageTracker (),
				appContext.getExternalTools (),
				this,
				appContext.getDialogs (),
				actionHost,
				appContext,
				commandEnvironment,
				appContext.getSettings (),
				appContext.getConfig (),
				appContext.getFeatures ().getAssistant (),
				commitMessageManager,
				progressFrame,
				new LogViewSelectionHook (this));
		rangeActions =
			new RangeActions (
				graphSelection,
				logActions,
				logModelState,
				logModelState,
				appContext.getDialogs (),
				appContext.createGitClient (false, uiContext),
				uiExecutor,
				appContext.getScheduler ());
		// Graph selection and range actions reference each other, so the link is set after both
		// exist.
		graphSelection.setRangeActions (rangeActions);
		final CopyActions copyActions =
			new CopyActions (
				appContext.getFileOpener (),
				taskQueue,
				appContext.getExternalTools (),
				appContext.getClipboard (),
				appContext.getScheduler (),
				uiContext);
		textComponents =
			new TextComponents (
				logModelState,
				appContext.getDiffSettings (),
				graphSelection,
				commandEnvironment,
				appContext.getSyntaxHighlighter (),
				appContext.getEncodingSettings (),
				providerRouter,
				appContext.getAppearance (),
				DisplayRunner.of (getShellDisplay ()),
				taskQueue,
				uiContext,
				appContext.getPreferences ().getGeneral ().getEditorPreferences ().getOptions (),
				appContext.getUsageTracker (),
				appContext.getPreferences ().getDiffPreferences ().getOptions (),
				copyActions,
				true, progressFrame
			);
		commentsController.setTextComponents (textComponents);

		toolsHandler = new LogViewToolsHandler (this, appContext.getCommandRegistry ());
		// Dispatches changed keys: accelerator changes rebind keys through the delegate, toolbar
		// or preferences changes rebuild the menu, and tool changes update the tools handler; it
		// is registered in shellCreated, after the delegate exists.
		settingsListener =
			set -> {
				if (set.contains ("settings.preferences.accelerators")) {
					delegate.updateKeyBindings ();
				}
				if (
					set.contains ("settings.log.toolbar") ||
						set.contains ("settings.preferences")
				) {
					updateMenu ();
				}
				if (set.contains ("settings.preferences.tools")) {
					toolsHandler.update ();
				}
			};
		// When the selected tab is "review" the review toolbar model is used, otherwise the log
		// toolbar model.
		modelSupplier =
			() -> {
				ToolbarPreferences toolbarPreferences = appContext.getPreferences ().getToolbarPreferences ();
				if ("review".equals (toolbar.getSelectedTab ())) {
					return new Pair (
						toolbarPreferences.getReviewToolbar (),
						(Supplier<ToggleModel>) () -> ToggleFactory.createDefault (true, false));
				}
				return new Pair (
					toolbarPreferences.getLogToolbar (),
					(Supplier<ToggleModel>) () -> ToggleFactory.createDefault (true, false));
			};
		viewSettings = new LogViewSettings ();
		stateHolder = new LogViewStateHolder (this);

		repositoryController = new OpenRepositoriesController (
			this,
			appContext,
			WindowType.log,
			appContext.getPreferences (),
			uiContext);
		contextMenu = new LogViewContextMenu (this, appContext);
		// Attaches the tree and worktree manager before the title is set and initialization
		// finishes.
		logModelState.attach (logTree, worktreeManager);
		updateTitle (null, null, null);
		finishInitialization ();
		// Any review-provider change forces a full RESET refresh of the active repository.
		reviewProvider.addChangeListener (event -> refresh (true, Collections.singleton (RefreshEvent.ALL), RefreshMode.RESET, null));
		wtIndexController.addListener (controller -> graphPanel.updateWorkingTree ());
		// Compares heads by identity: if the active repository's head object differs from the
		// displayed one, the working tree is redrawn; a head change, or the active repository
		// being among the changed ones, refreshes range actions when the working tree is selected.
		// Both steps run only with the working-tree index enabled, while checkouts are refreshed
		// for every changed repository regardless.
		logModelState.addRepositoriesListener (changedRepositories -> {
			LogState activeRepository = logModelState.getActiveRepository ();
			DisplayedGraph displayed = graphView.getDisplayed ();
			LogHead activeHead = activeRepository != null ? activeRepository.getHead () : null;
			LogHead displayedHead = displayed != null ? displayed.getHead () : null;
			if (wtIndexController.isEnabled ()) {
				boolean headChanged = activeHead != displayedHead;
				if (headChanged) {
					graphPanel.updateWorkingTree ();
				}
				boolean contains = activeRepository != null && changedRepositories.contains (activeRepository);
				if (headChanged || contains) {
					LogSelection selection = rangeActions.getSelection ();
					if (selection != null && selection.getKind () == LogKind.WORKING_TREE) {
						rangeActions.refresh (true);
					}
				}
			}
			for (LogState repository : changedRepositories) {
				refreshCheckouts (repository);
			}
		});

		// Created last and disposed early in disposeFrame.
		stateWatcher =
			StateWatcher.create (
				appContext.getRepositoryList (),
				appContext.getStateTracker (),
				this,
				refreshWorker,
				appContext.getPreferences ().getGeneral ().getLogPreferences ().getWatchOptions (),
				appContext.getExecutor ());
		appContext.getUsageTracker ().track ("window.log");
	}

	/* ===== Frame ===== */

	@Override
	public WorkState getPanel () {
		// Load tasks do not count, so the panel reads busy only while some other task is active or
		// pending.
		return hasNonLoadTasks (taskQueue)
			? WorkState.BUSY
			: WorkState.IDLE;
	}

	@NotNull
	@Override
	protected Control createControl (@NotNull Composite parent) {
		// Builds the content panel, adds every tab with the shared tab selection, then creates the
		// input handler that ties the tabs together.
		final Composite contentPanel = CompositeFactory.createContainer (parent);
		ControlStyles.apply (contentPanel, LogViewColors.BACKGROUND);

		final UiContext uiContext = getUiContext ();
		toolbar = new LogToolbar (contentPanel, appContext.getTabSettings ().getLayout (), appContext.getUsageTracker ());
		toolbar.restore (appContext.getConfig ().getWindowSettings (), uiContext);
		// Tabs are added in a fixed order, and restoreSelection in shellCreated picks among them
		// later.
		toolbar.addTab (changeCoordinator.createTab ("branches", ids));
		toolbar.addTab (logPresenter.createTab (ids));
		toolbar.addTab (createRepositoriesTab (ids));
		toolbar.addTab (logActions.createTab (ids, toolbar));
		toolbar.addTab (graphSelection.createTab (ids, appContext.getAppearance ()));
		toolbar.addTab (commentsController.createTab (ids));
		toolbar.addTab (outputPanel.createTab ("output", ids));
		toolbar.addTab (debugLogPanel.createTab ("debug-log", ids));
		toolbar.addTab (textComponents.createTab ("changes", ids));

		// Assigned only here; createActions passes this handler on, so createControl must have run
		// first.
		logInput = new LogInputHandler (
			this, logModelState,
			this.ids,
			logPresenter.getGraphView (),
			changeCoordinator,
			commentsController,
			textComponents,
			graphSelection,
			appContext.getRepositoryPreferences (),
			logTree,
			appContext.getUsageTracker ());
		logActions.setInputHandler (logInput);

		// Tree state is restored before the graph view's listeners and its own state are set up.
		logTree.restoreState ();
		final LogGraphView graphView = logPresenter.getGraphView ();
		logActions.setGraphView (graphView);
		// Every change of the graph selection goes to openCommits.
		graphView.addSelectionListener ((SelectionListener) () -> openCommits (graphView.getSelectedCommits ()));

		textComponents.attach (logInput, statusBar.getListeners (), progressFrame);
		// Provider events repaint the graph and update the actions, run through UiThread for the
		// graph view.
		providerRouter.addListener (event -> UiThread.execute (() -> {
			graphView.repaint ();
			logActions.update ();
		}, graphView));

		final ActionHook boundHandler =
			new ActionHook (contextHelper, viewSettings, appContext.getLinkSettings (), LinkStyle.DEFAULT, appContext);
		final ActionHookCallback hookCallback =
			new ActionHookCallback (graphView.getControl (), appContext, null);
		// The commit-menu callback reads the delegate only when a menu is filled, so the delegate
		// may be assigned later.
		graphView.setMenuHandler (
			new LogViewMenuListener (this, appContext, boundHandler, hookCallback, true, menu -> delegate.fillCommitMenu (menu)));
		// The coordinator needs the hook, input and action host before it can initialize its
		// selection.
		changeCoordinator.setup (hookCallback, logInput, actionHost);
		changeCoordinator.initializeSelection ();
		TreeStateSync.install (logTree, appContext.getStateTracker (), appContext.getPreferences ().getBranchPreferences ());
		graphView.restoreState ();

		// Lays out three rows without margins: the tab content, the action tool bar aligned to the
		// end, and the status bar.
		final GridBuilder builder = GridBuilder.create (contentPanel);
		builder.noMargins ();
		builder.add (toolbar.getControl (), builder.contentRow (), 0);
		builder.addAligned (ToolBarFactory.create (actionGroup, actionManager, contentPanel), builder.actionRow (), 0, Alignment.END, Alignment.END);
		builder.add (statusBar.createControl (contentPanel), builder.statusRow (), 0);
		// Segment 0 of the status bar mirrors the input handler's status text, and the actions
		// follow each change.
		logInput.addChangeListener (() -> {
			statusBar.setText (0, logInput.getStatusText ());
			logActions.updateFrom (logInput);
		});

		return contentPanel;
	}

	@Override
	protected void registerKeyBindings (@NotNull Shell shell) {
		// Uses the delegate's key bindings, so createActions must have run.
		appContext.getAcceleratorManager ().register (delegate.getKeyBindings (), toolsHandler, this);
	}

	@Override
	protected Control createToolBar (@NotNull Shell shell) {
		// Every toolbar command is reported to the usage tracker under its id.
		menuHolder = ControlHolder.create (shell);
		menuHolder.setActionListener ((Consumer<Command>) command ->
			appContext.getUsageTracker ().track ("toolbar.log.root.action." + command.getId ())
		);
		// The delegate's toolbar manager fills the holder, which updateMenu later clears and
		// rebuilds.
		delegate.getToolbarManager ().attach (menuHolder);
		return menuHolder.getControl ();
	}

	@Override
	public void refresh (
		final boolean force,
		final @NotNull Collection ids,
		final @NotNull RefreshMode refreshMode,
		final @Nullable Path root
	) {
		// A root selects the repository at that path, otherwise the active one is used; with no
		// repository nothing happens. A displayed repository is refreshed at once, and any other
		// is only marked, with force and ids kept, for a later refresh.
		LogState repository;
		if (root != null) {
			repository = logModelState.getRepositoryAt (root);
		}
		else {
			repository = logModelState.getActiveRepository ();
		}
		if (repository == null) {
			return;
		}

		if (isDisplayed (repository)) {
			refreshModel (repository, force, ids, refreshMode);
		}
		else {
			repository.markToBeRefreshed (force, ids);
		}
	}

	@Nullable
	public Model getCurrentModel () {
		// Null while the graph panel has no graph model; otherwise the model of its current log.
		final LogGraphRefresher graphModel = logPresenter.getGraphPanel ().getGraphModel ();
		if (graphModel == null) {
			return null;
		}
		return graphModel.getCurrentLog ().getModel ();
	}

	/* ===== Lifecycle ===== */

	@Override
	protected void createActions (Shell shell) {
		// Builds the delegate from collaborators created in the constructor and in createControl,
		// then hangs key bindings, menus, commit actions and tree listeners on it.
		LogViewRefresh refresher =
			new LogViewRefresh (
				new ReviewCommandHandler (reviewProvider, actionHost),
				pullRequestRefresher);
		LogViewLocation location =
			new LogViewLocation (
				contextHelper.getCommitFormatter (),
				graphSelection.getFileFilter (),
				appContext.getPreferences ().getGeneral ().getLogPreferences ().getDisplayOptions (),
				appContext.getAppearance ().getFonts (),
				getUiContext (),
				refreshWorker,
				commandEnvironment,
				appContext.getFileOpener (),
				uiExecutor);
		delegate = new LogDelegate (
			logModelState,
			logInput,
			this,
			textComponents,
			logActions,
			taskQueue,
			logPresenter,
			graphSelection,
			appContext,
			actionHost,
			appContext,
			this,
			graphAnchors,
			logModelState,
			outputPanel,
			toolbar,
			modelSupplier,
			changeCoordinator,
			providerRouter,
			reviewProvider,
			refresher,
			appContext,
			appContext.getWindowManager (),
			location,
			contextHelper,
			viewSettings,
			wtIndexController,
			repositoryController,
			logTree,
			stateHolder,
			this.ids,
			toolsHandler,
			commitUtils,
			getLayoutManager (),
			worktreeManager,
			stashReworder);
		// Key bindings must exist before actions are bound to them and before registerActions
		// reads the action map.
		delegate.updateKeyBindings ();
		// The discover action gets the active repository's path, or null when no repository is
		// active.
		if (appContext.getWindowSettings ().isShowDiscoverButton ()) {
			delegate.getKeyBindings ().bind (com.miratra.norterex.Actions.OPTIONAL_TOOLBAR_ACTION, new DiscoverAction (WindowType.log, (RepositoryAdder) appContext.getRepositoryOpener (),
				appContext.getRepositoryOpener (), appContext.getPreferencesContext (), getUiContext (),
				() -> logModelState.getActiveRepository () != null ? logModelState.getActiveRepository ().getTarget ().getPath () : null));
		}

		// The tree listener needs the delegate's location actions, so it is set after the delegate
		// exists.
		logTree.setTreeListener (
			new LogViewTreeListener (
				this, delegate.getLocationActions (),
				appContext.getCommandRegistry (), true, logInput,
				appContext.getRepositoryList (),
				getUiContext ()));
		// Registers branch commands into the delegate's action map before the toolbar is
		// initialized.
		registerActions ();

		delegate.initializeToolbar ();
		// The coordinator's popup menus get the hosting-provider submenu ahead of its own entries.
		changeCoordinator.setMenuContributor ((PopupMenuProvider) menu -> {
			menu.addSubmenu (hostingMenu);
			changeCoordinator.fillMenu (menu);
		});

		// Installs the window menu: Repository with open and exit, Edit with the preferences
		// command bound to primary plus comma, and Log filled from the key bindings.
		popupHolder = ControlHolder.of (shell);
		final PopupMenuProvider logMenu = PopupMenuFactory.create (delegate.getKeyBindings (), repositoryController);
		final Command command = PreferencesAction.createAction (appContext.getPreferencesContext (), getUiContext ());
		command.setKeyStroke (KeyStroke.of (KeyModifiers.PRIMARY, ','));
		MenuAttacher.attach (command, shell);
		popupHolder.install (menu -> {
			final MenuBuilder submenu = menu.addSubmenu ("Repository");
			submenu.add (new Command ("Open Repository...") {
				@Override
				protected void execute () {
					appContext.getOpener ().open (LogView.this, null);
				}
			});
			submenu.addSeparator ();
			submenu.add (new Command (WindowTexts.getExitLabel ()) {
				@Override
				protected void execute () {
					appContext.getTrayHandler ().run ();
				}
			});
			menu.addSubmenu ("Edit").add (command);
			menu.addSubmenu ("Log", logMenu::fillMenu);
		});

		// Lets the delegate manage the text, output and debug panels.
		delegate.registerPanel (textComponents);
		delegate.registerPanel (outputPanel);
		delegate.registerPanel (debugLogPanel);

		LogGraphView graphView = logPresenter.getGraphView ();
		delegate.attach (graphView, logInput);

		// The commit handler maps the changes to commit infos and annotates them only when
		// computeFocus finds a graph model.
		graphView.setCommitActionHandler (
			delegate.createCommitActions (
				logInput, providerRouter,
				delegate.getKeyBindings (), actionHost,
				appContext,
				(BiConsumer<List<CommitChange>, TaskSink>) (changes, callback) -> {
					final List commits =
						changes.stream ().map (change -> change.getCommitInfo ()).collect (Collectors.toList ());
					final FocusState focus = computeFocus ();
					if (focus != null) {
						commitAnnotator.annotateCommits (commits, focus, callback);
					}
				}
			));

		// One toolbar contribution is added to the tree for each location the toggle factory
		// knows.
		for (final ToolbarLocation location1 : ToggleFactory.getLocations ()) {
			logTree.addToolbarContribution (delegate.getLocationActions ().create (location1));
		}
		logTree.addSelectionListener (new LogViewEvents (this), true);
		// Reacts to a new active node: with no node, status or entry the view is cleared, a target
		// equal to the active repository's leaves the view unchanged, a target the tree cannot
		// resolve clears it, and any other target is shown in DEFAULT mode.
		logTree.addActiveChangeListener ((Runnable) () -> {
			// Changes caused by a repository being opened are handled by the open itself.
			if (opening) {
				return;
			}
			LogTreeNode node = logTree.getActiveNode ();
			if (node == null) {
				clearActiveTree ();
				return;
			}
			LogViewStatus status = node.getStatus ();
			if (status == null) {
				clearActiveTree ();
				return;
			}
			if (node.getEntry () == null) {
				clearActiveTree ();
				return;
			}
			LogState logRepository = logModelState.getActiveRepository ();
			LogSource tree =
				Checks.notNull (Checks.notNull (node.getParent ()).getTreeModel ());
			LogState statusLogRepository =
				tree.getRepository (((LogViewStatusEntry) status).getTarget ());
			if (logRepository != null &&
				statusLogRepository != null &&
				statusLogRepository.getTarget ().equals (logRepository.getTarget ())
			) {
				return;
			}
			if (statusLogRepository == null) {
				clearActiveTree ();
				return;
			}
			showLoadedModel (tree, LogOpenMode.DEFAULT, statusLogRepository, null);
		});
		// Unregistered again in disposeFrame.
		logInput.register (appContext.getRepositoryList ());
		graphSelection.initialize (
			delegate,
			appContext.getCommandRegistry (),
			actionHost,
			logInput,
			contextHelper.getCommitLinker (),
			appContext.getDiffOpener (),
			location,
			appContext.getFeatures ()
		);
		commentsController.initialize ();
	}

	@Override
	protected void shellCreated (@NotNull Shell shell) {
		// Runs after createControl and createToolBar, whose toolbar and menu holder it uses.
		super.shellCreated (shell);

		// Switching tabs rebuilds the tool bar, because each tab may have its own toolbar model.
		toolbar.addTabListener ((Runnable) () -> updateMenu ());
		toolbar.restoreSelection ();
		menuHolder.setPopupProvider (
			(PopupProvider) menu -> menu.fill (
				delegate.getKeyBindings ().getAction (com.miratra.norterex.Actions.TOOLBAR_CONTEXT_MENU)
			)
		);

		// These listeners are removed in disposeFrame.
		appContext.getSettings ().addListener ("settings.preferences.accelerators", settingsListener);
		appContext.getSettings ().addListener ("settings.log.toolbar", settingsListener);
		appContext.getSettings ().addListener ("settings.preferences.textcomponents", textComponents);
		appContext.getSettings ().addListener ("settings.preferences.tools", settingsListener);
	}

	@Override
	protected void disposeFrame () {
		// Releases collaborators: the delegate and state watcher first, then reset, listeners,
		// panels and the refresher; the task queue and action group are disposed only after
		// super.disposeFrame.
		delegate.dispose ();
		stateWatcher.dispose ();
		reset ();
		appContext.getSettings ().removeListener (settingsListener);
		appContext.getSettings ().removeListener (textComponents);
		logPresenter.dispose ();
		logTree.dispose ();
		graphSelection.dispose ();
		textComponents.dispose ();
		outputPanel.dispose ();
		logActions.dispose ();
		pullRequestRefresher.cancelAll ();
		selectionPolicy.dispose ();
		graphAnchors.dispose ();
		logInput.unregister (appContext.getRepositoryList ());

		super.disposeFrame ();

		// The queue is disposed and then unregistered from the application registry it joined in
		// the constructor.
		taskQueue.dispose ();
		appContext.getTaskQueueRegistry ().unregister (taskQueue);
		actionGroup.dispose ();
	}

	/* ===== Query ===== */

	@NotNull
	@Override
	public LinkedHashSet getRepositories () {
		// The set of repositories open in the tree; the activity state and clearView test it for
		// emptiness.
		return logTree.getRepositories ();
	}

	@Override
	public void openRepositories (
		@NotNull Set repositories,
		FileStatus activeChange,
		boolean invokedByOs,
		final boolean addToExisting
	) {
		// If adding to an existing set and every repository is already open, they are only
		// activated. Otherwise they are opened, and when the request came from the OS and
		// something was newly opened, missing repositories are offered for removal.
		FRAME_LOG.info ("Open repositories: " + repositories + ", activeRepository=" + activeChange);

		if (addToExisting && getRepositories ().containsAll (repositories)) {
			logTree.activate (repositories);
			return;
		}

		Set newRepositories = logTree.open (repositories);
		if (invokedByOs && newRepositories.size () > 0) {
			confirmRemoveMissing (newRepositories, appContext.getRepositoryList (), this);
		}
	}

	@NotNull
	@Override
	protected WorkState getActivityState () {
		// Busy only with at least one open repository and a non-load task queued or running.
		return !getRepositories ().isEmpty () && isBusy ()
			? WorkState.BUSY
			: WorkState.IDLE;
	}

	@Override
	protected void setActive (boolean active) {
		// Applies activation with the window settings and forwards the result to the base class.
		applyActive (false, active, appContext.getConfig ().getWindowSettings (), active1 -> super.setActive (active1));
	}

	@Override
	public void removeRepositories (@NotNull Set repositories) {
		logTree.remove (repositories);
	}

	@Override
	protected void reset () {
		// Resets the toolbar and clears the model state; disposeFrame calls it.
		toolbar.reset ();
		logModelState.clear ();
	}

	@Override
	public boolean isBusy () {
		return hasNonLoadTasks (taskQueue);
	}

	@Override
	@NotNull
	public ReadResult getRepositoryModel () {
		// Pairs the repository key with the view key of the current input state.
		final InputState inputState = logInput.getInputState ();
		return new ReadResult (inputState.getRepositoryKey (), inputState.getViewKey ());
	}

	@Override
	public boolean hasPendingChanges () {
		// Reports pending changes whenever the input handler is not processing a command.
		return !logInput.isProcessingCommand ();
	}

	/* ===== API ===== */

	public void openLog (
		@NotNull LogTarget target,
		final @NotNull LogOpenMode openMode,
		final @NotNull AnchorHolder supplier
	) {
		// Must run on the UI thread; the request is stored so the tree can pick it up while
		// opening.
		UiThread.assertUiThread ();

		pendingOpen = new PendingOpen (target, openMode, supplier);

		// Collects the target and its parents, then reverses them: for a target at /a/b whose
		// parent is /a the order becomes [/a, /a/b], so the outermost known repository is found
		// first.
		List paths = new ArrayList<> ();
		for (LogTarget current = target; current != null; current = current.getParent ()) {
			paths.add (current.getPath ());
		}
		Collections.reverse (paths);
		for (Path path : (List<Path>) paths) {
			for (FileStatus repository : appContext.getRepositoryList ().getAll ()) {
				if (path.equals (repository.getPath ())) {
					logTree.setPendingTarget (target);
					logTree.open (Collections.singleton (repository));
					// the tree had opened it already (an open repository): load it once more at the target
					for (LogSource tree : logTree.getTrees ()) {
						// Clearing pendingOpen means that at most one matching tree gets a load
						// task.
						if (pendingOpen != null && tree.getTopLevelPath ().equals (target.getTopLevelPath ())) {
							logTree.setPendingTarget (null);
							pendingOpen = null;
							taskQueue.submit (createLoadTask (tree, target, openMode, supplier, true));
						}
					}
					// Returns after the first known repository, whether or not any tree matched.
					return;
				}
			}
		}
		// Reached only when no path in the chain is a known repository.
		Dialogs.showWarning (
			"sgLogOpenUnknownRepository",
			"Log",
			"At '" + target.getPath () + "' no valid Git repository was found.",
			"You have tried to open a repository which is not known to NorteRex.",
			false, getUiContext (), new ArgumentItem[0]);
	}

	public void showInLog (
		@NotNull LogTarget id,
		@NotNull final LogOpenMode openMode,
		@NotNull final AnchorHolder supplier
	) {
		// Does nothing when no tree covers the target's top-level path, and throws when the tree
		// found has a different one.
		final LogSource tree = logModelState.findTree (id.getTopLevelPath ());
		if (tree == null) {
			return;
		}

		if (!tree.getTopLevelPath ().equals (id.getTopLevelPath ())) {
			throw new ClosedException ("top-level.2",
				tree.getDescription () +
					"\n" + tree.getActiveTarget () +
					"\n" + tree.getTopLevelPath () +
					"\n" + id +
					"\n" + id.getTopLevelPath ());
		}

		// A target not loaded yet is loaded in the background instead of being shown now.
		final LogState repository = tree.getRepository (id);
		if (repository == null) {
			taskQueue.submit (createLoadTask (tree, id, openMode, supplier, true));
			return;
		}

		showLoadedModel (tree, LogOpenMode.DEFAULT, repository, null);

		final Anchor anchor = supplier.getAnchor ();
		// Without an anchor or paths to open, showing the repository is all that is needed.
		if (anchor == null && openMode.paths.isEmpty ()) {
			return;
		}

		// Reads the graph and status roots under the model-state lock, resolves the anchor against
		// the ref map in the background, and returns a UI step that navigates, or null when
		// nothing resolves.
		taskQueue.submit ((progress, token) -> {
			final LogGraphRefresher graph;
			final LogRootManager wt;
			synchronized (logModelState) {
				graph = repository.getGraphModel ();
				wt = repository.getStatusRoots ();
			}

			final RefMap refMap = wt.buildRefMap (graph.getCurrentLog ());
			final PendingTarget target =
				TargetResolver.resolve (openMode, anchor, anchor != null
					? refMap.resolve (anchor)
					: null);
			if (target == null) {
				return null;
			}

			return handler -> logPresenter.getNavigator ().navigateTo (target);
		});
	}

	public LogViewAccess createAccess () {
		return new LogViewHolder (this);
	}

	public boolean isOpen (LogTarget id) {
		// Compares top-level paths only, so any target inside an open tree counts as open.
		for (final LogTreeNode node : logTree.getNodes ()) {
			final LogSource tree = node.getTreeModel ();
			if (tree != null && Objects.equals (tree.getTopLevelPath (), id.getTopLevelPath ())) {
				return true;
			}
		}
		return false;
	}

	/* ===== Internal Utilities ===== */

	void clearView () {
		// Empties every panel; the output panel is shown only when no repository is left open.
		toolbar.reset ();
		logPresenter.clear ();
		changeCoordinator.clear ();
		rangeActions.clear ();
		textComponents.clear ();

		if (getRepositories ().isEmpty ()) {
			outputPanel.show ();
		}
	}

	void activateRepository (@NotNull final LogState logRepository) {
		// Points the pull-request refresher and the repository's status model at the newly active
		// repository and updates the anchors.
		final RepoRef currentRepo = logRepository.getRepositoryRef ();

		pullRequestRefresher.repositoryChanged (currentRepo);

		appContext.getRepositoryModel (currentRepo).getModelState ().getStatusModel ().update ((String) null);

		graphAnchors.update ();
	}

	/* ===== Internal Implementation ===== */

	private void updateCommitMessageFocus () {
		// Passes the focus, or null when no graph model exists, to the commit message manager.
		commitMessageManager.setRepository (computeFocus ());
	}

	@Nullable
	private FocusState computeFocus () {
		// The focus is partial when exactly one commit is selected and it is partial; two selected
		// commits always give false.
		final Set statuses =
			logPresenter.getGraphPanel ().getSelectionModel ().getSelectedCommits ();

		final boolean isPartialSelection =
			statuses.size () == 1 &&
				((CommitChange) statuses.iterator ().next ()).isPartial ();

		final LogGraphRefresher graphModel = logPresenter.getGraphPanel ().getGraphModel ();
		if (graphModel != null) {
			return FocusState.create (
				graphModel,
				isPartialSelection,
				logActions.getFocusInfo ());
		}
		return null;
	}

	@NotNull
	private Display getShellDisplay () {
		return getShell ().getDisplay ();
	}

	private void clearActiveTree () {
		// The view is cleared and the title reset only when setActiveTree reports a change.
		if (logModelState.setActiveTree ((LogSource) null)) {
			clearView ();

			updateTitle (null, null, null);
		}
	}

	@NotNull
	final LogLoadTask createLoadTask (
		@NotNull final LogSource treeModel,
		@NotNull LogTarget logTarget,
		@NotNull final LogOpenMode openMode,
		@NotNull final AnchorHolder anchorSupplier,
		final boolean trackPerformance
	) {
		// Requires the tree to have a node for the target.
		Checks.notNull (treeModel.findNode (logTarget));

		final WtStateFactory logViewModelFactory = repository -> new LogModelHolder (repository, wtIndexController);

		// The load listener drops results for trees no longer in the log tree. A failure marks the
		// target failed, gives a repository a placeholder model (a submodule gets none) and shows
		// an error. A success sets the repository, loads providers and is shown when nothing is
		// selected, the active node belongs to this tree or the flag is set.
		final LogModelListener loadListener =
			(tree, callbackLogTarget, logRepository, target, customLogPair, exception) -> {
				final java.util.concurrent.locks.Lock dialogLock = logTree.getLock ();
				if (!logTree.getTrees ().contains (tree)) {
					FRAME_LOG.debug ("Cancelling initialization of obsolete tree model '" + tree.getTopLevelPath () + "'");
					return;
				}

				// Set before the lock is taken and cleared in the finally block, so tree changes
				// below do not reach the active-change listener.
				opening = true;
				dialogLock.lock ();
				try {
					if (logRepository == null) {
						tree.markFailed (callbackLogTarget);
					}

					if (!logModelState.getTrees ().contains (tree)) {
						logModelState.addTree (tree);
					}

					if (logRepository == null) {
						String exceptionId;
						String summary;
						if (callbackLogTarget.getKind ().isRepository ()) {
							exceptionId = "Repository";
							summary = "Repository could not be opened.";
						}
						else {
							exceptionId = "Submodule";
							summary = "Submodule could not be opened.";
						}

						if (callbackLogTarget.getKind ().isRepository ()) {
							tree.setModel (
								customLogPair != null
									? customLogPair
									: Model.create (logTarget.getPath (),
									GitClient.getRepoConfig (null))
							);
							logModelState.setActiveTree (tree);
						}
						else {
							tree.setModel ((Model) null);
						}

						showOpenFailure ("sgLogOpenFailed" + exceptionId, summary, exception);
						// The finally block still unlocks and clears the flag on this early
						// return.
						return;
					}
					tree.setModel ((Model) null);
					tree.setRepository (logRepository);
				}
				finally {
					dialogLock.unlock ();
					opening = false;
				}
				// Runs outside the lock, after the repository has been attached to the tree.
				loadProviders (logRepository);
				final LogTreeNode node = logTree.getActiveNode ();
				if (logTree.getSelectedNodes ().isEmpty () ||
					node != null && node.getTreeModel () == tree ||
					trackPerformance
				) {
					showLoadedModel (tree, openMode, logRepository, target);
					toolbar.selectTab ("graph");
				}

				// Schedules follow-up node work for every successfully loaded repository, shown or
				// not.
				NodeTasks.schedule (new LogViewNode (logRepository.getRepositoryRef (), refreshWorker, commandEnvironment), NodeTasks.defaultExecutor ());
			};

		// The graph panel is reset when the task is created, before it runs.
		final LogGraphPanel graphPanel = logPresenter.getGraphPanel ();
		graphPanel.reset ();
		// The initial selection asks for every event from the root context.
		LogViewSelection selection =
			new LogViewSelection (
				Collections.singleton (
					new RefreshEvent (ContextRef.ROOT, AccessMode.ALL)),
				false);
		final RetryPolicy retryPolicy = appContext.getLicenseManager ().createRetryPolicy (appContext.getUsageTracker (), getUiContext ());
		return new LogLoadTask (
			treeModel,
			logTarget,
			openMode,
			anchorSupplier,
			commandEnvironment,
			preferences,
			SyncMode.DEFAULT,
			new LogViewFilter (logModelState, providerRouter),
			logViewModelFactory,
			selectionPolicy,
			appContext.getRepositoryContext (logTarget.getRepositoryRef ()).getConfig (),
			wtIndexController,
			appContext.createGitClient (false, getUiContext ()),
			graphPanel,
			retryPolicy,
			worktreeManager,
			debugLogPanel,
			contextMenu, commandFactory.createCommandContext (),
			selection, loadListener);
	}

	private void showOpenFailure (
		@NotNull final String exceptionId,
		@NotNull String summary,
		@Nullable final GitException exception
	) {
		// With message "m" and no details the cause reads "Details: m"; details add a blank line
		// and the details; without an exception it asks whether the repository is still valid.
		final String cause = exception != null
			? "Details: " + exception.getMessage () +
				(exception.getDetails () == null
					? ""
					: "\n\n" + exception.getDetails ())
			: "Is the repository still valid?";
		// The dialog opens asynchronously on the UI thread, so this may be called from the load
		// task's thread.
		UiThread.asyncExec (() -> {
			LicenseDialog dialog = LicenseDialog.create (
				exceptionId,
				"Log",
				summary,
				cause,
				false,
				getUiContext (),
				true,
				new DialogButton[0]);
			dialog.setOptions (new DialogOptions (false, false, false), DialogAction.DEFAULT);
			dialog.open (Gravity.DEFAULT);
		});
	}

	/*
	 * Shows the given repository of the tree in the graph and detail panels.
	 */
	private void showLoadedModel (
		@NotNull final LogSource tree,
		@NotNull final LogOpenMode openMode,
		@NotNull final LogState logRepository,
		@Nullable PendingTarget pending
	) {
		// Under the tree lock the repository is set on the tree, the tree becomes active and its
		// node is selected, so tree listeners see one consistent change.
		final LogTarget logTarget = logRepository.getTarget ();
		final LogGraphRefresher graph = logRepository.getGraphModel ();
		final CommitId start = graph.getCurrentLog ();
		final LogRootManager wt = logRepository.getStatusRoots ();
		logTree.getLock ().lock ();
		try {
			tree.setRepository (logRepository);
			logModelState.setActiveTree (tree);
			final LogTreeNode branchNode = logTree.findNode (logRepository);
			if (branchNode != null) {
				logTree.select (branchNode);
			}
		}
		finally {
			logTree.getLock ().unlock ();
		}

		final RepoRef currentRepo = logTarget.getRepositoryRef ();

		// The title names a commit only when the open mode asks for one that differs from the
		// current head.
		updateTitle (
			currentRepo.getPath (),
			graph.getConfiguration (),
			openMode.commit != null &&
				!openMode.commit.equals (start.getHeadId ())
				? openMode.commit
				: null
		);

		// Panels are cleared and pointed at the new graph, status model and range before the model
		// is refreshed.
		logPresenter.clearDetails ();
		graphAnchors.selectWith (graph, wt);

		final RepositoryServices currentModel = appContext.getRepositoryModel (currentRepo);
		graphSelection.setStatusModel (currentModel.getModelState ().getStatusModel ());
		logPresenter.update ();

		rangeActions.refresh (true);
		wtIndexController.endTemporaryMode ();
		toolsHandler.update ();
		final Pair refreshParams = logRepository.getRefreshParameters ();
		// An uninitialized head forces a refresh of every event; otherwise the stored force flag
		// and ids from the repository's refresh parameters are used.
		final Set refreshIds = !logRepository.getHead ().isInitialized ()
			? Collections.singleton (RefreshEvent.ALL)
			: (Set) refreshParams.b;
		refreshModel (
			logRepository, (Boolean) refreshParams.a,
			refreshIds, RefreshMode.DEFAULT);
		// Navigation to a pending target waits for the UI thread, after the panels above are set.
		if (pending != null) {
			UiThread.asyncExecFor (() -> logPresenter.getNavigator ().navigateTo (pending), this);
		}
	}

	private LogViewAction createMoveAction (@NotNull PathAction type) {
		// Builds a move action of the given type through the action host and diff opener.
		return LogViewMoveAction.create (type, actionHost, appContext.getDiffOpener (), logInput);
	}

	private void registerActions () {
		// Branch commands go into the delegate's action map; the primary and secondary actions
		// then act on the repository the input handler has selected.
		final ActionMap actionMap = delegate.getActionMap ();
		changeCoordinator.registerCommands (delegate.createBranchActions (logInput, actionHost, pullRequestRefresher), actionMap);

		final Supplier target = () -> logInput.getSelectedRepository (true);
		changeCoordinator.registerAction (
			com.miratra.norterex.Actions.PRIMARY_BRANCH_ACTION,
			com.miratra.norterex.Actions.PRIMARY_BRANCH_FALLBACK,
			actionMap, target
		);
		changeCoordinator.registerActionWithAlternative (
			com.miratra.norterex.Actions.SECONDARY_BRANCH_ACTION,
			com.miratra.norterex.Actions.SECONDARY_BRANCH_FALLBACK,
			com.miratra.norterex.Actions.SECONDARY_BRANCH_ALTERNATIVE,
			actionMap, target
		);

		changeCoordinator.addActionSet (delegate.createAdditionalActions (actionMap));
	}

	private void refreshModel (
		@NotNull final LogState logRepository,
		final boolean force,
		@NotNull final Collection ids,
		@NotNull final RefreshMode refreshMode
	) {
		// A forced refresh runs as a background task that ends in refreshInternal; otherwise a
		// non-empty id set refreshes only the status, and an empty one does nothing.
		LogGraphRefresher.traceRefresh ("refreshGraphAndWt");
		if (force) {
			taskQueue.submit (new LogViewRefreshTask (this, logRepository.getRepositoryRef ().getPath (), logRepository, ids, refreshMode));
		}
		else if (ids.size () > 0) {
			logRepository.refreshStatus (ids, logRepository.getSnapshot ());
		}
	}

	final void refreshInternal (
		@NotNull final LogState logRepository,
		@NotNull final Collection refreshIds,
		@NotNull final RefreshMode refreshMode,
		@Nullable final TaskData data,
		@NotNull final Progress progress,
		@NotNull final CancelToken token
	)
		throws GitException {
		// When the panel shows another graph model, the graph is rebuilt from scratch; otherwise
		// the presenter refreshes the shown graph through an output that closes with the try
		// block. Both branches then refresh status against the snapshot taken before the work, and
		// load providers.
		final LogGraphPanel graphPanel = logPresenter.getGraphPanel ();
		final LogGraphRefresher oldGraph = graphPanel.getGraphModel ();
		final LogGraphRefresher newGraph = logRepository.getGraphModel ();

		if (oldGraph != newGraph) {
			final LayoutOptions options = logPresenter.getGraphPanel ().getLayoutModel ().getOptions ();
			final CommitId snapshot = logRepository.getSnapshot ();

			GraphBuilder.build (
				logRepository.getGraphModel (),
				logRepository.getStatusRoots (),
				Collections.emptySet (),
				(Function<GraphState, GraphOption>) state -> GraphOption.DEFAULT,
				RefreshMode.DEFAULT,
				new LogViewSelection (refreshIds, false),
				graphPanel.getColumns (),
				commandEnvironment,
				LogViewFlags.create (),
				options,
				new LogViewTaskHook (this),
				graphPanel,
				progress,
				token
			);
			logRepository.refreshStatusNow (refreshIds, snapshot, token);
		}
		else {
			try (final LogOutput logOutput =
				     logPresenter.getGraphPanel ().openOutput (newGraph.getRepository (), progress)
			) {
				final CommitId snapshot = logRepository.getSnapshot ();
				logPresenter.refresh (refreshMode, data, new LogViewSelection (refreshIds, false),
					logOutput);
				logOutput.setText (SCANNING_TEXT);
				logRepository.refreshStatusNow (refreshIds, snapshot, token);
			}
		}
		loadProviders (logRepository);
	}

	/** Lets the hosting provider of the repository's remotes, if any, take over its pull requests. */
	private void loadProviders (@NotNull final LogState logRepository) {
		// Hands the snapshot's remotes to the router and then selects the repository in the
		// pull-request refresher on the UI thread.
		final Model model = logRepository.getSnapshot ().getModel ();
		providerRouter.tryLoad (model, model.getRemoteInfo (), model.getIdFactory (), model.getDiffStats ());
		UiThread.asyncExecFor (() -> pullRequestRefresher.selectRepository (ServiceContext.wrap (model)), this);
	}

	final boolean isDisplayed (@NotNull final LogState logRepository) {
		// True when the repository is the active one, when the same-repository flag holds and the
		// active target shares its top-level path and includes its kind, or when the multi-window
		// flag is set.
		final LogState currentRepository = logModelState.getActiveRepository ();
		final LogTarget currentTarget =
			currentRepository != null
				? currentRepository.getTarget ()
				: null;
		final LogTarget newTarget = logRepository.getTarget ();

		return
			logRepository == currentRepository ||
				SAME_REPOSITORY_PROP.getBoolean () && currentTarget != null && currentTarget.getTopLevelPath ().equals (newTarget.getTopLevelPath ()) && currentTarget.getKind ().includes (newTarget.getKind ()) ||
				MULTI_WINDOW_PROP.getBoolean ();
	}

	/* ===== Tabs ===== */

	private TabView createRepositoriesTab (TabSelection ids) {
		// The repositories tab is built by LogViewTab with the shared tab selection.
		return new LogViewTab (this, "repositories", "Repositories", ids);
	}

	/* ===== Commands ===== */

	private void openCommits (Set commits) {
		// One commit goes to showSingle and two to showPair; none, three or more, or a declined
		// pair fall through to the general handler.
		updateCommitMessageFocus ();

		Iterator iterator = commits.iterator ();
		if (iterator.hasNext ()) {
			final CommitChange first = (CommitChange) iterator.next ();
			if (!iterator.hasNext ()) {
				if (showSingle (first)) {
					return;
				}
			}
			else {
				final CommitChange second = (CommitChange) iterator.next ();
				if (!iterator.hasNext () && showPair (first, second)) {
					return;
				}
			}
		}

		// Fall back to the general handler
		rangeActions.show (null, commits, List.of (), false, false);
	}

	private boolean showSingle (CommitChange selected) {
		// Shows the single commit's selection; always returns true.
		final LogSelection selection = toSelection (selected);
		rangeActions.show (
			selection,
			Collections.singletonList (selected),
			List.of (),
			false, false);
		return true;
	}

	private boolean showPair (
		final CommitChange left,
		final CommitChange right
	) {
		// Declines while no node cache exists, so the general handler is used.
		if (logModelState.getNodeCache () == null) {
			return false;
		}

		// Identical objects are treated as a single commit.
		if (left == right) {
			return showSingle (left);
		}

		final LogKind selectionSpecA = toSelection (left).getKind ();
		final LogKind selectionSpecB = toSelection (right).getKind ();

		final LogKind logSpec;
		final LogKind.Commit anchorSpec;
		// A working tree on either side becomes the log kind and the other side's commit, if any,
		// the anchor; two commits are resolved by OverlapHelper.
		if (selectionSpecA == LogKind.WORKING_TREE) {
			logSpec = selectionSpecA;
			anchorSpec = selectionSpecB instanceof LogKind.Commit spec ? spec : null;
		}
		else if (selectionSpecB == LogKind.WORKING_TREE) {
			logSpec = selectionSpecB;
			anchorSpec = selectionSpecA instanceof LogKind.Commit spec ? spec : null;
		}
		else {
			final Pair pair =
				OverlapHelper.resolve (
					left, selectionSpecA,
					right, selectionSpecB);
			logSpec = (LogKind) pair.a;
			anchorSpec = (LogKind.Commit) pair.b;
		}

		final LogSelection selection = new LogSelection (logSpec, anchorSpec);

		rangeActions.show (selection, Arrays.asList (new CommitChange[] {left, right}), List.of (), false, false);
		return true;
	}

	private void updateTitle (
		@Nullable Path path,
		@Nullable ContextRef root,
		@Nullable ObjectId focus
	) {
		// With a path and a root at the repository root and no focus: the path, a dash, the window
		// title and license details. Another root or a focus gives the path and "Log for" the root
		// name, plus "@" and the abbreviated id when focused. Without both path and root only the
		// window title and license details are shown.
		StringBuilder title = new StringBuilder ();
		if (path != null && root != null) {
			if (root.isRoot () && focus == null) {
				title.append (describePath (path, true));
				title.append (" - ");
				appendTitle (title, WindowType.log, appContext.getApplicationInfo ().getEdition ());
				LicenseReviewChecks.appendLicenseDetails (appContext.getLicenseInfo (), title);
			}
			else {
				title.append (describePath (path, false));
				title.append (" - Log for ");
				title.append (root.getName ());
				if (focus != null) {
					title.append ("@");
					title.append (ObjectIdFactory.abbreviate (focus));
				}
			}
		}
		else {
			appendTitle (title, WindowType.log, appContext.getApplicationInfo ().getEdition ());
			LicenseReviewChecks.appendLicenseDetails (appContext.getLicenseInfo (), title);
		}
		setTitle (title.toString ());
	}

	@NotNull
	private String describePath (final Path path, final boolean withFlags) {
		// A known repository is described by describeRepository. Otherwise the parent directory is
		// formatted: if another recent path has the same file name, only the parent is shown, e.g.
		// "[/x]" for /x/repo when /y/repo is recent; else the name is shown, followed by " -
		// [parent]" when withFlags is set.
		final Set unopenedFiles = appContext.getRecentPaths ();

		final FileStatus repository = appContext.getRepositoryList ().find (path);
		if (repository != null) {
			return describeRepository (repository);
		}

		final String filesFlag = PathFormatter.getInstance ().format (NioFiles.getParentPath (path));

		String fileName1 = NioFiles.getFileName (path);
		for (Path fileInfo : (Set<Path>) unopenedFiles) {
			if (fileInfo.equals (path) || !Objects.equals (fileName1, NioFiles.getFileName (fileInfo))) {
				continue;
			}
			final String flag = Checks.notNull (filesFlag);
			return withFlags ? "[" + flag + "]" : flag;
		}

		return withFlags ? fileName1 + " - [" + filesFlag + "]" : fileName1;
	}

	private void updateMenu () {
		// Clears the toolbar manager and rebuilds the tool bar from the current model, appending
		// the optional action, after a separator when items precede it, if it is bound and enabled
		// in preferences.
		delegate.getToolbarManager ().clear ();
		final ToggleModel model = (ToggleModel) ((Pair) modelSupplier.get ()).a;
		menuHolder.rebuild (model.getItems (), menu -> {
			KeyBindings keyBindings = delegate.getKeyBindings ();
			CommandRegistryBuilder.applyMapping (model, menu, keyBindings);

			Command command =
				keyBindings.findAction (com.miratra.norterex.Actions.OPTIONAL_TOOLBAR_ACTION);
			if (command != null &&
				appContext.getPreferences ().getToolbarPreferences ().isOptionalActionShown ()
			) {
				if (!menu.isEmpty ()) {
					menu.addSeparator (true);
				}

				menu.addCommand (command);
			}
		});
		// the items are new while the tool bar keeps its size, so GTK places them only when it is sized anew
		PanelContainer.reallocate (menuHolder.getControl ());
	}

	private void refreshCheckouts (@NotNull final LogState logRepository) {
		// Records the current branch of the repository's checkout, or null without working refs,
		// and its checkout branch when the head is initialized.
		final StateTracker stateTracker = appContext.getStateTracker ();

		// Update current checkout
		final LogRefs workingRefs = logRepository.getGraphModel ().getCurrentLog ().getWorkingRefs ();
		final LogSource tree = logRepository.getTreeModel ();
		StateUpdater.updateCheckout (
			logRepository.getTarget ().getPath (),
			workingRefs != null
				? workingRefs.getCurrentBranch ()
				: null,
			stateTracker
		);
		final LogHead head = logRepository.getHead ();
		final LogBranch checkoutBranch = head.getCheckoutBranch ();
		if (checkoutBranch != null && head.isInitialized ()) {
			StateUpdater.updateBranch (checkoutBranch, stateTracker);
		}

		// Update the checkout of the tree's active repository
		final LogState treeRepository = tree.getRepository (tree.getActiveTarget ());
		if (treeRepository == null) {
			return;
		}
		final LogHead treeHead = treeRepository.getHead ();
		final LogBranch treeModelCheckoutBranch = treeHead.getCheckoutBranch ();
		if (treeHead.isInitialized () && treeModelCheckoutBranch != null) {
			StateUpdater.updateBranch (treeModelCheckoutBranch, stateTracker);
		}
	}

	/* ===== Utilities ===== */

	private static void clearCaches (Model model) {
		// Clears the repository's cache by path and resets the file refresher.
		RepositoryCaches.clear (model.getPath ());
		FileRefresher.reset ();
	}

	private static boolean hasNonLoadTasks (@NotNull ProgressJobQueue queue) {
		// Checks the active task and then the pending ones: an active load task with a pending
		// refresh gives true, only load tasks or an empty queue give false.
		List tasks = new ArrayList<> ();
		final Runnable active = queue.getActiveTask ();
		if (active != null) {
			tasks.add (active);
		}
		tasks.addAll (queue.getPendingTasks ());

		for (final Runnable task : (List<Runnable>) tasks) {
			if (LogModelState.getLoadTask (task) == null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Converts the given commit to a log selection that contains exactly that commit.
	 */
	@NotNull
	private static LogSelection toSelection (@NotNull CommitChange commit) {
		// Any local changes make it a working-tree selection; otherwise the commit id must be
		// present.
		if (commit.getLocalChanges () != null) {
			return new LogSelection (LogKind.WORKING_TREE, null);
		}

		final LogKind logKind = LogKind.forCommit (Checks.notNull (commit.getCommitId ()));
		return new LogSelection (logKind, null);
	}

	@Nullable
	@Override
	public RepoRef getRoot () {
		// Returns the current graph model's model, or null while no graph is shown.
		return getCurrentModel ();
	}
}
