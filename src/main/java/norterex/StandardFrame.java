/*
 * Main window that keeps one tab per open repository above a center panel, which shows the
 * repository filter when no tab is selected and the tool panel otherwise. The constructor wires
 * the tree model, action group and repository controls manager. createControl builds historyView,
 * repositoryPanel and toolPanel, and createActions builds the DialogHost from them, so
 * createActions depends on createControl having run first. Opening, cloning, initializing and
 * closing keep three collections in step: the manager's FilePairs, the tab strip and the filter
 * panel's list. Each change to the panel's list is reported to the repository registry as a set of
 * added or removed FileStatus values.
 */
package norterex;

import static java.util.Collections.singleton;
import static norterex.AssertUtil.assertTrue;
import static norterex.AssertUtil.notNull;
import static norterex.ControlUtil.runOnLayout;
import static norterex.UiThread.runLater;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.ContextProperties;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The main NorteRex window in standard mode.
 */
public final class StandardFrame extends BaseRepositoryFrame {

	// Constants and Variables
	private final static Set hiddenNodeIds = new HashSet(Collections.singletonList("repositories-no-favorites"));

	private final static Logger LOG = LoggerFactory.getLogger("norterex.stdFrame");

	final AppContext context2;
	private final RepositoryTree treeModel;
	private final ActionManager actionRegistry;
	private final ActionGroup actionGroup;
	private final ToolsHandler toolsHandler;
	private final SettingsListener settingsChangeListener;
	private final RepoControlsManager repositoryManager;

	private RepositoryTabs tabs;
	private RepoFilterPanel repositoryPanel;
	private ToolPanel toolPanel;
	private DialogHost dialogHost;
	private ViewMenuBuilder viewMenu;
	/**
	 * Assigned in createControl; it is null before that, and toolPanel, contextMenu and dialogHost
	 * all depend on it.
	 */
	ActionHost historyView;
	private ContextMenu contextMenu;

	/**
	 * Cleared after the first openRepositories call whether or not it selected a tab, so the
	 * history graph is shown automatically at most once per frame.
	 */
	private boolean firstOpen = true;

	public static boolean isTypeEnabled(@NotNull Node node) {
		return node.getType().isEnabled();
	}

	public StandardFrame(@NotNull AppContext appContext) {
		super(appContext, "std", WindowType.standard);

		// initialize() runs before any field below is assigned, so nothing it reaches may rely on
		// context2, treeModel or repositoryManager.
		initialize();
		this.context2 = appContext;

		treeModel = new RepositoryTree(appContext, getUiContext());

		assertTrue(isTypeEnabled(appContext.getEditionType()));

		actionRegistry = appContext.getActionManager();
		actionGroup = actionRegistry.getGroup("standard");
		// Hides every item whose id is in hiddenNodeIds.
		actionGroup.setFilter(item -> !hiddenNodeIds.contains(item.getId()));

		toolsHandler = new ResultsAdapter(this, appContext.getToolsRegistry(), appContext);
		// An accelerators change re-registers the key bindings, and a tools change refreshes the
		// tools handler. The view menu is refreshed on every change. viewMenu is only assigned in
		// createActions, so this listener must not fire before then.
		settingsChangeListener = names -> {
			if (names.contains("settings.preferences.accelerators"))
				disposeRepositoryState();
			if (names.contains("settings.preferences.tools"))
				toolsHandler.refresh();

			viewMenu.refresh();
		};

		var theme = new ColorTheme(appContext.getServices().getDisplay());
		ConnectorPalette palette = new ConnectorPalette(theme);
		var environment = new CommandEnvironment(appContext, true, getUiContext());
		repositoryManager = (new RepoControlsManager(appContext, this, environment, palette, theme, treeModel.getModel(), treeModel.getView(), actionGroup));

		finishInitialization();

		appContext.getUsageStats().recordInvocation("window.std");
	}

	// IMPL BaseRepositoryFrame
	@Override
	@NotNull
	protected Control createControl(@NotNull Composite parent) {
		Composite composite = CompositeFactory.create(parent);
		// The callback reads tabs and repositoryPanel, which are assigned further down, so it must
		// not run before this method finishes.
		runOnLayout(composite, () -> {
			if (tabs.getSelectedTab() == null)
				repositoryPanel.resetView();
		});

		tabs = new RepositoryTabs(context2.getRepositoryRegistry(), composite);

		// The center panel shows either the
		// * repository filter or the
		// * tool panel

		var center = new PanelContainer(composite);

		repositoryPanel = new RepoFilterPanel(context2, this, center);

		UiContext ui = getUiContext();
		var context = new ContextSupplier(this, ui);
		historyView = new ActionHost(context, context2, new UiExecutor(this, ui), ui);
		toolPanel = new ToolPanel(center, historyView, context2.getConfig().getToolConfig().getToolSettings(), context2.getLocalStorage());
		contextMenu = ContextMenu.create(getShell(), historyView);

		// If the manager refuses to activate the tab, nothing is switched. A null tab shows and
		// resets the filter panel; a real tab shows the tool panel and clears that repository's
		// selection if its controls are loaded. The filter panel's selection is enabled only while
		// no tab is selected.
		tabs.setChangeListener(() -> {
			var tab = tabs.getSelectedTab();

			if (!repositoryManager.activate(tab))
				return;

			if (tab == null) {
				center.show(repositoryPanel.getPanel());
				repositoryPanel.resetView();
			} else {
				center.show(toolPanel.getControl());
				var controls = repositoryManager.getControls(tab, false);
				if (controls != null) {
					controls.clearSelection();
				}
			}

			repositoryPanel.getSelectionModel().setEnabled(tab == null);
			updateTitle();
		});
		// No tab is selected yet, so the filter panel is the starting view.
		center.show(repositoryPanel.getPanel());

		GridBuilder builder = GridBuilder.create(composite);
		builder.begin();
		builder.add(tabs.getControl(), builder.topRow(), 0);
		builder.add(center, builder.middleRow(), 0);
		// The toolbar sits in the bottom row, aligned to the end on both axes.
		builder.add(ToolBarFactory.create(actionGroup, actionRegistry, composite), builder.bottomRow(), 0, Alignment.END, Alignment.END);

		updateTitle();

		return composite;
	}

	/**
	 * Performs standard frame related initialization.
	 */
	@Override
	protected void createActions(Shell shell) {
		ContextProperties properties = new ContextProperties(context2);
		// Needs historyView, repositoryPanel and toolPanel from createControl. It must exist
		// before disposeRepositoryState, which reads its commands.
		dialogHost = new DialogHost(this, context2, historyView, repositoryPanel, toolPanel, repositoryManager, treeModel.getModel(), properties);

		disposeRepositoryState();

		repositoryPanel.setStateListener(dialogHost.getStateListener());

		toolPanel.getPanel().setActive(true, dialogHost.getWorkState());

		MainWindowSettings settings = context2.getConfig().getWindowSettings();
		viewMenu = new ViewMenuBuilder(dialogHost, settings.getShowHeaderSetting(), settings.getViewModeSetting(), toolPanel.getToolList());
		viewMenu.rebuild();

		repositoryManager.setDependencies(toolPanel, historyView, dialogHost, contextMenu);
		repositoryPanel.populateMenu(dialogHost.getMenu(), context2.getRepositoryRegistry(), getUiContext());
		tabs.addTabListener(dialogHost.createTabListener(treeModel.getModel()));
		// Closing a tab from the tab strip closes just that one repository.
		tabs.setFolderConsumer(file -> closeRepositories(singleton(file)));
		historyView.setStateListener(viewMenu.createStateListener(historyView));
	}

	@Override
	protected void shellCreated(@NotNull Shell shell) {
		WindowStateStore.centre(shell);
	}

	@Override
	protected void registerKeyBindings(@NotNull Shell shell) {
		context2.getListeners().getWindowListeners().register(dialogHost.getActionHost(), toolsHandler, this);
	}

	@Nullable
	@Override
	protected Control createBottomBar(@NotNull Shell shell) {
		return null;
	}

	@Override
	protected void reset() {
		// Closes every open tab, subject to each tab being idle.
		closeRepositories(getTabs());
	}

	// IMPL Tool
	@Override
	@NotNull
	public LinkedHashSet getRepositories() {
		// Resolves the manager's FilePairs and the tab strip's FilePairs through the registry and
		// drops any that do not resolve. The assertion requires both to name the same
		// repositories; the tab-ordered set is returned. With tabs A then B, the result is {A, B}
		// in that order.
		RepositoryRegistry registry = context2.getRepositoryRegistry();

		Set<FileStatus> set = repositoryManager.getRepos().stream()
				.map(file -> file.resolve(registry))
				.filter(Objects::nonNull)
				.collect(Collectors.toSet());
		LinkedHashSet<FileStatus> ordered = tabs.getTabs().stream()
				.map(file -> file.resolve(registry))
				.filter(Objects::nonNull)
				.collect(Collectors.toCollection(LinkedHashSet::new));

		assertTrue(set.equals(ordered));

		return ordered;
	}

	@Override
	public void openRepositories(@NotNull Set repositories, @Nullable FileStatus expectSelection, boolean defaultMode, boolean openFresh) {
		LOG.info("Open repositories: " + repositories + ", activeRepository=" + expectSelection);

		Set<FileStatus> repositoriesToOpen = new HashSet<>();
		FilePair newTab = null;

		// Open all given folders; the expected one, or else the first one,
		// becomes the active repository.

		for (FileStatus repo : (Set<FileStatus>) repositories) {
			Path dir = repo.getPath();
			FilePair tab = repositoryManager.findRepo(dir);

			if (tab == null) {
				tab = repositoryManager.openRepo(dir, dir, null);
				tabs.addTab(tab);
				collectRepository(repo, repositoriesToOpen);
			}

			if (expectSelection != null) {
				if (repo == expectSelection) {
					newTab = tab;
				}
			} else if (newTab == null) {
				newTab = tab;
			}
		}

		// Only the newly accepted repositories are registered as opened.
		context2.getRepositoryRegistry().registerRepositories(repositoriesToOpen, getType(), true);
		tabs.setSelectedTab(newTab);
		historyView.refresh();

		if (newTab != null && firstOpen)
			runLater(() -> historyView.showView(RepositoryView.history, PanelKind.graph), this);
		firstOpen = false;
	}

	@Override
	public void removeRepositories(@NotNull Set glyphs) {
		// Statuses with no open FilePair are skipped.
		Set<FilePair> set = ((Set<FileStatus>) glyphs).stream()
				.map(status -> repositoryManager.findRepo(status.getPath()))
				.filter(file -> file != null)
				.collect(Collectors.toSet());

		closeRepositories(set);
	}

	@Override
	public boolean isBusy() {
		// A repository counts as busy when its controls are loaded and its task runner is
		// disabled. Repositories without loaded controls never make the frame busy.
		return repositoryManager.getRepos().stream().anyMatch(tab -> {
			RepositoryController controls = repositoryManager.getControls(tab, false);
			return controls != null && !controls.getTaskRunner().isEnabled();
		});
	}

	@Override
	public WorkState getPanel() {
		return isBusy() ? WorkState.BUSY : WorkState.IDLE;
	}

	@Override
	@Nullable
	public SelectionInfo getSelectedRepository() {
		// Returns null when nothing is open. If the selected tab does not resolve directly, its
		// target path is looked up instead, and the result is used only if it is one of the open
		// repositories. Otherwise the selection carries the open set with a null status.
		Set<FileStatus> set = getRepositories();
		if (set.isEmpty()) {
			return null;
		}

		FilePair tab = tabs.getSelectedTab();
		FileStatus status = null;

		if (tab != null) {
			RepositoryRegistry registry = context2.getRepositoryRegistry();
			status = tab.resolve(registry);
			if (status == null) {
				FileStatus repo = registry.findByPath(tab.getTarget());
				if (set.contains(repo)) {
					status = repo;
				}
			}
		}

		return SelectionFactory.create(getType(), set, status);
	}

	@Override
	protected void closeWindow(boolean calledByApp) {
		// Closing goes through the window manager's close confirmer, with the base closeWindow
		// passed in as the step that runs afterwards.
		closeWindow(false, calledByApp, context2.getWindowManager().getCloseConfirmer(), super::closeWindow);
	}

	@Nullable
	@Override
	protected Runnable createSelectionCleanup() {
		// If any other standard frame still has repositories open, no cleanup is produced, so only
		// the last such frame records the selection.
		for (Tool t : context2.getServices().getTools()) {
			if (t instanceof StandardFrame) {
				StandardFrame other = (StandardFrame) t;
				if ((other != this) && (other.getRepositories().size() > 0))
					return null;
			}
		}

		SelectionInfo selection = getSelectedRepository();
		if (selection == null) {
			return null;
		}

		return () -> context.getServices().getWindowStates().getLastSelection().remember(singleton(selection));
	}

	@Override
	@NotNull
	public ReadResult getRepositoryModel() {
		FilePair tab = tabs.getSelectedTab();
		return (tab != null) ? new ReadResult(tab.resolve(context2.getRepositoryRegistry()), null) :
				repositoryPanel.getCurrentSelection();
	}

	@Override
	public boolean hasPendingChanges() {
		return true;
	}

	@Override
	protected void registerSettingListeners(@NotNull Shell shell) {
		super.registerSettingListeners(shell);

		context2.getSettingsListeners().addListener("settings.preferences.accelerators", settingsChangeListener);
		context2.getSettingsListeners().addListener("settings.preferences.tools", settingsChangeListener);
	}

	@Override
	protected void disposeFrame() {
		// reset closes the tabs first, so their removal is reported to the registry before the
		// listener is removed and the panel is reset.
		reset();
		context2.getSettingsListeners().removeListener(settingsChangeListener);
		repositoryPanel.reset();
		super.disposeFrame();
	}

	@Nullable
	public FilePair getSelectedTab() {
		return tabs.getSelectedTab();
	}

	public List<FilePair> getTabs() {
		return tabs.getTabs();
	}

	public boolean isRepositoryOpened(@NotNull FilePair tab) {
		return repositoryManager.unloadControls(tab);
	}

	public void closeRepositories(@NotNull Collection c) {
		// Non-selected tabs are closed first, each only if the manager can dispose it while idle.
		// The selected tab is closed last, and only if it is in the collection and idle. Busy tabs
		// stay open. With A selected and closing {A, B}, B closes in the loop and A after it.
		FilePair selected = tabs.getSelectedTab();
		Set<FileStatus> set = new HashSet<>();

		collectRepositories(c, selected, set);
		if (selected != null && c.contains(selected) && repositoryManager.disposeIfIdle(selected)) {
			closeRepository(selected, set);
		}

		// Repositories that were actually removed from the panel are reported to the registry as
		// closed.
		context2.getRepositoryRegistry().registerRepositories(set, getType(), false);
		historyView.refresh();
	}

	public Consumer<FilePair> getTabSelectionHandler() {
		return tab -> tabs.refreshTabTitle(tab);
	}

	@Nullable
	public CommandContext initializeRepository(@NotNull FileStatus repo) {
		Path dir = repo.getPath();
		FilePair tab = repositoryManager.findRepo(dir);

		// An open repository is not initialized twice: its tab is selected, a message is shown and
		// null is returned.
		if (tab != null) {
			tabs.setSelectedTab(tab);
			Dialogs.showMessage("stdInitializeRepositoryAlreadyOpen", "Initialize", "The repository is already open.", "You are trying to initialize a repository which is already open. Did you possibly remove the repository outside of NorteRex?", false, getUiContext());
			return null;
		}

		// Opens in the initing phase and registers the repository whether or not the panel already
		// listed it, then creates the tab and selects it.
		tab = repositoryManager.openRepo(dir, dir, RepositoryPhase.initing);
		repositoryPanel.addRepo(repo);

		context2.getRepositoryRegistry().registerRepositories(singleton(repo), getType(), true);
		RepositoryController controls = repositoryManager.getControls(tab, true);
		tabs.addTab(tab);
		tabs.setSelectedTab(tab);

		var environment = new CommandEnvironment(context2, false, getUiContext());

		return new DelegatingHandler(this, controls, repo, environment);
	}

	@Nullable
	public SessionFactory cloneRepository(@NotNull FileStatus repo, @NotNull Location source) {
		Path dir = repo.getPath();
		RepositoryModel model;
		FilePair tab = repositoryManager.findRepo(dir);

		// A tab whose controls, model, repository or repo paths are missing is dropped from the
		// manager so the clone can reuse its directory. A fully loaded one blocks the clone and is
		// selected instead.
		if (tab != null) {
			RepositoryController controls = repositoryManager.getControls(tab, false);
			model = controls != null ? (controls.getCurrentState()) : null;
			if (model == null || model.getRepository() == null || model.getRepoPaths() == null) {
				// Drop the old tab, it has no loaded repository
				repositoryManager.removeRepo(tab);
			} else {
				tabs.setSelectedTab(tab);
				Dialogs.showMessage("stdCloneRepositoryAlreadyOpen", "Clone", "The repository is already open.", "You are trying to clone into a directory for which a repository is already open. Did you possibly remove the directory outside of NorteRex?", false, getUiContext());
				return null;
			}
		}

		// Either clone in fresh directory or in the one of the dropped tab
		FilePair cloneTab = repositoryManager.openRepo(dir, dir, RepositoryPhase.cloning);
		cloneTab.setState(source);
		repositoryPanel.addRepo(repo);

		context2.getRepositoryRegistry().registerRepositories(singleton(repo), getType(), true);
		RepositoryController controls = repositoryManager.getControls(cloneTab, true);
		// The old tab, or null if there was none, is passed along with the new one.
		tabs.openTab(cloneTab, tab);
		tabs.setSelectedTab(cloneTab);

		var environment = new CommandEnvironment(context2, false, getUiContext());

		return new SessionProvider(this, controls, repo, environment);
	}

	public void unselectRepositories(@NotNull Set glyphs) {
		// Clears the tab selection so the filter panel takes over. Repositories that do not
		// resolve are left out, and the filter selection changes only when tabs were given.
		tabs.setSelectedTab(null);

		Set<FileStatus> set = ((Set<FilePair>) glyphs).stream()
				.map(file -> file.resolve(context2.getRepositoryRegistry()))
				.filter(Objects::nonNull)
				.collect(Collectors.toSet());

		if (glyphs.size() > 0) {
			repositoryPanel.setSelectedRepos(set);
		}

		repositoryPanel.resetView();
	}

	ContextOpener createSubmoduleOpener() {
		// The parent's FilePair is looked up on the calling thread and must be open. The
		// repository layout is resolved on the background executor. A failure shows an error
		// dialog, and a success opens the root next to the parent tab, both on the UI thread.
		return (info, colorProvider) -> {
			var uip = new UiExecutor(this, getUiContext());
			FilePair tab = notNull(repositoryManager.findRepo(info.getPath()));

			context2.getExecutor().execute(() -> {
				Path root;
				try {
					root = RepositoryLayout.find(info.getPath(colorProvider), GitClient.getHome()).getRootDir();
				} catch (PathResolutionException | RefException e) {
					uip.execute(uiContext -> Dialogs.showError("stdOpenSubmoduleFailure", "Open Submodule", "Failed to open submodule.", e.getMessage(), false, uiContext));
					return;
				}
				uip.execute(ui -> openRepositoryAt(root, tab));
			});
		};
	}

	PathOpener createSubmoduleSwitcher() {
		return (info, root) -> {
			var ui = new UiExecutor(this, getUiContext());
			FilePair tab = notNull(repositoryManager.findRepo(info.getPath()));

			// The root is already known here; the executor hop only defers the opening to a later
			// UI run.
			context2.getExecutor().execute(() -> ui.execute(uiContext -> openRepositoryAt(root.getPath(), tab)));
		};
	}

	public void openRepositoryAt(@NotNull Path dir, @NotNull FilePair relativeTo) {
		// A registered repository is opened by its registered path. It is inserted after
		// relativeTo and registered only if the panel newly accepts it. An unregistered directory
		// is opened against relativeTo's target, appended at the end, and neither added to the
		// panel nor registered.
		FileStatus repo = context2.getRepositoryRegistry().findByPath(dir);

		if (repo != null) {
			Set<FileStatus> set = new HashSet<>();
			dir = repo.getPath();
			FilePair tab = repositoryManager.findRepo(dir);

			if (tab == null) {
				tab = repositoryManager.openRepo(dir, dir, null);
				tabs.insertTabAfter(tab, relativeTo);
				collectRepository(repo, set);
			}

			context2.getRepositoryRegistry().registerRepositories(set, getType(), true);
			tabs.setSelectedTab(tab);
			historyView.refresh();
			return;
		}

		FilePair tab = repositoryManager.findRepo(dir);
		if (tab == null) {
			tab = repositoryManager.openRepo(relativeTo.getTarget(), dir, null);
			tabs.addTab(tab);
		}

		tabs.setSelectedTab(tab);
		historyView.refresh();
	}

	private void collectRepository(FileStatus repo, Set set) {
		// Adds to the set only when the panel reports a new entry, so repositories it already
		// lists are not registered twice.
		if (repositoryPanel.addRepo(repo)) {
			set.add(repo);
		}
	}

	private void collectRepositories(@NotNull Collection collection, @Nullable FilePair current, @NotNull Set set) {
		for (FilePair tab : (Collection<FilePair>) collection) {
			if (tab != null) {
				if ((tab != current) && (repositoryManager.disposeIfIdle(tab))) {
					closeRepository(tab, set);
				}
			}
		}
	}

	/**
	 * Reports the repository as removed only if the panel actually removed it. After that the
	 * tools are cleared, the tab is closed and the FilePair is dropped from the manager, in that
	 * order.
	 */
	private void closeRepository(@NotNull FilePair tab, @NotNull Set<FileStatus> set) {
		FileStatus repo = tab.resolve(context2.getRepositoryRegistry());
		if (repo != null && repositoryPanel.removeRepo(repo)) {
			set.add(repo);
		}

		toolPanel.clearTools();
		tabs.closeTab(tab);
		repositoryManager.removeRepo(tab);
	}

	/**
	 * With a selected tab the title starts with its formatted title and source, followed by " - ".
	 * The window-type and edition text and the license details always follow.
	 */
	private void updateTitle() {
		var result = new StringBuilder();

		FilePair tab = tabs.getSelectedTab();
		if (tab != null) {
			result.append(formatTitle(tabs.getTabTitle(tab), tab.getSource()));
			result.append(" - ");
		}
		appendTitle(result, WindowType.standard, context2.getApplicationInfo().getEdition());
		LicenseReviewChecks.appendLicenseDetails(context2.getLicense(), result);

		getShell().setText(result.toString());
	}

	private void disposeRepositoryState() {
		// Unregisters every dialog-host command from the key-binding registry, then lets each
		// loaded controller register its own commands. dialogHost must already exist.
		ListenerRegistry listeners = context2.getKeyBindings().getRegistry();

		for (Command command : dialogHost.getCommands()) {
			listeners.unregister(command);
		}
		repositoryManager.forEachControls(RepositoryController::registerCommands);
	}
}
