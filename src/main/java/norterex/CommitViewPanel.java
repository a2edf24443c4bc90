/*
 * Builds and drives the commit graph panel of one repository inside a shared window container. The
 * constructor wires a LogModel to a canvas held by a ContentStack, adds the branch-scope switch,
 * toolbar and status overlay, registers listeners, and records which child controls it created.
 * Scope, ref-filter and graph-selection events call updateView, which turns the view, selectedRef
 * and scope into a RefreshResolver for the GraphModelManager. A new RepositoryModel arrives
 * through setState, which chooses a graph context for the current RepositoryView, loads the graph
 * and restores the selection. selectedRef, viewState and currentState are the state these paths
 * share, and currentState must be set before loadGraph or selectRef run.
 */
package norterex;

import com.miratra.q.core.prop.SettingsProvider;
import com.miratra.norterex.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitViewPanel {
  static final SettingsProvider DEFAULT_PROP = new DefaultSettingsProvider();
  /**
   * Translated once when the class loads; used both as the canvas loading text and in the messages
   * set before each load.
   */
  private static final String LOADING_TEXT = Translations.get("Loading");

  final LogModel logModel;
  final @NotNull Runnable settingsSource;
  private final RepositoryPreferences preferences;
  private final ColorTheme colorSource;
  private final GraphContext graphContext;
  private final RefCache refCache;
  private final @NotNull GraphModelManager stateSource;
  private final @NotNull RefFilter refSource;
  private final Composite container;
  /**
   * Only the children this panel added to the shared container: the difference between the
   * children after and before construction. dispose disposes just these.
   */
  private final List<Control> ownControls;
  private final ChoiceSwitch scopeToggle;
  private final BranchScopeModel branchScopeModel;
  private final HeaderBar headerBar;
  private final DetailsPanel detailsPanel;
  private final RepositoryStatePanel statePanel;
  private final LfsProblemPanel lfsProblemPanel;
  private final Preferences logPreferences;
  private final OverlapManager loadingHandler;
  private final ContentStack contentHolder;
  private final OutputLogView logView;
  private final SettingsListener preferencesListener;
  private final SettingsRegistry settingsRegistry;
  private final BranchFilterTracker selectionTracker;
  private final @NotNull ContextHolder viewModeSource;
  private final GraphSelectionListener graphCallbacks;

  final StatusIndicator statusPanel;
  /**
   * Set when the scope switch is at index 1. In the history and wt views, updateView then uses the
   * HEAD scope, headOnly and the branch tracker's filter; otherwise it uses local and main
   * branches.
   */
  private boolean allBranches;
  /**
   * The ref selection the graph roots are computed from. It is replaced on graph selection,
   * branch-scope change, captureRef and onRefsChanged, and dropped for one updateView call in the
   * refs view when its branches fall outside the ref filter.
   */
  private @Nullable RefSelection selectedRef;
  // a commit selected while the Working Tree view hid the graph, selected again once the graph is shown
  private @Nullable ObjectId hiddenSelection;

  /**
   * Reassigned through LogViewState.initial, reset, withView and withRefs. loadGraph reads its
   * mode, tag flag, visible refs, headOnly, context and firstParentDisabled.
   */
  LogViewState viewState;
  /**
   * The model last handed to setState. It is null before the first call and after dispose. The
   * pull-request drawer, selectRef and loadGraph read it.
   */
  RepositoryModel currentState;
  /**
   * Read here only by updateStatus, which activates the output log view when this or pending is
   * true.
   */
  boolean dirty;

  private boolean pending;
  private @Nullable String statusText;
  private @Nullable DialogHost.Commands commands;
  @Nullable Consumer<Branch> branchHandler;
  @Nullable Consumer<ObjectId> commitHandler;
  @Nullable Consumer<NamedRevision> revisionHandler;

  public CommitViewPanel(
      @NotNull GraphModelManager stateSource,
      @NotNull ViewHost viewHost,
      @NotNull ActionHost actionHost,
      @NotNull RefFilter refSource,
      @NotNull ContextHolder viewModeSource,
      @NotNull PrioritizedEnvironmentFactory environmentFactory,
      @NotNull AppContext appContext,
      @NotNull Runnable settingsSource,
      @NotNull ColorTheme colorSource,
      UiContext uiContext) {
    this.stateSource = stateSource;
    this.refSource = refSource;
    this.viewModeSource = viewModeSource;
    this.preferences = appContext.getRepositoryPreferences();
    this.colorSource = colorSource;
    this.settingsSource = settingsSource;

    // Shared by the default ref renderer, the refs-view renderer built in setState and the
    // LogModel, so all of them draw refs from one cache.
    refCache = new RefCache(colorSource);
    // Passed as the second argument of GraphContextFactory.create for the default context; the
    // refs-view context built in setState passes false instead.
    boolean gpgStatusEnabled = appContext.getGraphOptions().getRefOptions().isEnabled();
    graphContext = GraphContextFactory.create(
        new DefaultRefRenderer(
            refCache,
            colorSource,
            (Branch ref, ConnectorPalette palette) -> {
              String ownerAndProject = ref.getName();
              // Refs named under "refs/pulls/" take the color of their matching pull request in
              // the current model. If there is no match, or the ref has another name, RefColors
              // picks the color from the palette.
              Color branchColor = ownerAndProject.startsWith("refs/pulls/")
                  ? Nullables.map(stateSource.getModel().getCommits().findItem(ref),
                  pr -> CommitGraphNodePainter.refColor(pr, palette))
                  : null;
              return branchColor != null ? branchColor : RefColors.colorFor(ref, palette);
            }),
        gpgStatusEnabled,
        colorSource);

    DisplayOptions displayOptions = appContext.getDisplayOptions();
    DrawerFactory cgnDrawerFactory = DrawerFactory.factory(false);

    logPreferences = appContext.getPreferences().getLogPreferences();
    // The initial state uses the current view and the "std.graph.history.showTags" preference,
    // which defaults to true when unset.
    viewState = LogViewState.initial(viewModeSource.getView(), graphContext, logPreferences.getBoolean("std.graph.history.showTags", true));

    loadingHandler = new OverlapManager(
        () -> appContext.getSession(true, uiContext).getGitExecutable(),
        new LoadingCallback(this, uiContext),
        () -> viewHost.getParent().isDisposed(),
        appContext.getExecutor());

    LogOptionsMenu logMenu = new LogOptionsMenu(appContext.getViewSettings(), "log.git", logPreferences, displayOptions);

    container = viewHost.getParent();
    // Taken before any control is added, so that ownControls can later hold only what this
    // constructor created in the shared container.
    final List<Control> before = List.of(container.getChildren());

    this.logModel = new LogModel(
        false,
        appContext.getViewSettings(),
        GraphColumns.DEFAULT,
        refCache,
        graphContext,
        GraphStyle.DEFAULT,
        (node, diffMode, x, y) -> {
          // A node gets a PullRequestDrawer only when its data is a CommitEntry whose ref matches
          // a pull request in currentState; every other node uses the default drawer factory.
          PullRequestListState pullRequestState = currentState.getCommits();
          GitHubPullRequest pullRequest = Nullables.ofType(node.getData(), CommitEntry.class)
              .map(CommitEntry::getRef)
              .map(pullRequestState::findItem)
              .get();
          if (pullRequest != null) {
            return new PullRequestDrawer(pullRequest, Assertions.notNull(node.getData()), diffMode, x, y);
          } else {
            return cgnDrawerFactory.createDrawer(node, diffMode, x, y);
          }
        },
        false,
        false,
        logMenu,
        loadingHandler,
        selection -> {
          // A selection in the graph becomes the new selectedRef, built from the selected commit
          // ids, and the graph roots are recomputed with changeState true.
          selectedRef = this.viewModeSource.createSelection(
              selection.getCommitIds().stream().map(CommitTarget::new).collect(Collectors.toSet()),
              true);
          updateView(true);
        },
        null);
    GraphViewSupport.install(this.logModel);

    // All branches switcher
    scopeToggle = new ChoiceSwitch(container, "All my branches", "Only current branch (HEAD)");
    // allBranches is still false here, so the switch always starts at index 0.
    scopeToggle.setSelection(allBranches ? 1 : 0);
    scopeToggle.addListener(SWT.Selection, event -> {
      allBranches = scopeToggle.getSelection() == 1;

      updateView(false);
    });
    BranchScopePrefs branchScopePrefs = appContext.getRepositoryPreferences().getBranchScopePrefs();
    branchScopeModel = new BranchScopeModel(branchScopePrefs, true);
    // Switching to current-branch-only with a selection keeps it only when the selected commits
    // reference exactly one object: references {X} give a selection of {X} with true, while two
    // references give an empty selection with false. A null selectedRef stays null. The roots are
    // recomputed in every case.
    branchScopeModel.addListener(newShowOnlyCurrentBranch -> {
      CommitTarget branchForCurrent = null;
      if (selectedRef != null) {
        if (newShowOnlyCurrentBranch) {
          Set<ObjectId> visibleBranches = RefContainer.collectReferences(logModel.getSelectedCommits());
          if (visibleBranches.size() == 1) {
            branchForCurrent = new CommitTarget(visibleBranches.iterator().next());
          }
        }
        selectedRef = this.viewModeSource.createSelection(
            branchForCurrent != null ? Collections.singleton(branchForCurrent) : Collections.emptySet(),
            branchForCurrent != null);
      }

      updateView(true);
    });

    // The stack calls refreshGraph back, which repaints through logModel.refresh.
    contentHolder = new ContentStack(container, () -> refreshGraph());
    GraphAdapter graphAdapter = GraphAdapter.create(contentHolder.getComposite());
    logModel.attach(graphAdapter.getCanvas());
    logModel.setLoadingText(LOADING_TEXT);

    DiagramOptions diagramOptions = new DiagramOptions();
    diagramOptions.setColumns(logModel.getTable().getColumns());
    // Assigns the final field declared further down; applyFilter forwards filters to it.
    graphFilter = logModel.createLinkHandler(diagramOptions);
    selectionTracker = logModel.createBranchFilter(diagramOptions, () -> updateView(false));
    // The scroll listener's second value is handed to checkLoadMore as the position to test
    // against the end of the table.
    logModel.getTable().addScrollListener((nodeId, nodes) -> checkLoadMore(nodes));

    CommitToolbar commitToolbar = new CommitToolbar(branchScopeModel, logModel, branchScopePrefs,
        container);
    headerBar = contentHolder.add(new HeaderBar(
        new HeaderBarCallback(this, commitToolbar), branchScopeModel, logModel));
    detailsPanel = contentHolder.add(new DetailsPanel());
    statePanel = contentHolder.add(new RepositoryStatePanel());
    lfsProblemPanel = contentHolder.add(new LfsProblemPanel());

    // The graph control is added after the header and panels, and it is also the control passed to
    // the layout below.
    Control graphControl = contentHolder.addGraph(graphAdapter);
    PanelContainer overlayContainer = new PanelContainer(container);
    Toolbar topSwitcher = new Toolbar(overlayContainer, false, true, false);

    // Options menu
    topSwitcher.addPopupButton(Theme.getOptionsIcon(), "Options", menu -> {
      logMenu.fill(menu);
      // Checked whenever the menu callback runs, so the log options entry appears only while the
      // view is history at that moment.
      if (viewModeSource.getView() == RepositoryView.history) {
        menu.addSeparator();
        menu.add(new LogOptionsAction(this, logPreferences));
      }
    });

    statusPanel = new StatusIndicator(Theme.getStatusIcon(), overlayContainer);

    // Places the switch at the start of the row, the toolbar in the next cell and the overlay in
    // the last cell, all in the row the configurator reports.
    viewHost.layout(gridConfigurator -> {
      int column = gridConfigurator.getRow();
      gridConfigurator.add(scopeToggle, column, gridConfigurator.getDefaultHeight(), Alignment.FILL, Alignment.BEGIN);
      gridConfigurator.nextColumn();
      gridConfigurator.add(commitToolbar.getControl(), column, gridConfigurator.getCenterHeight(), Alignment.CENTER, Alignment.FILL);
      gridConfigurator.lastColumn();
      gridConfigurator.add(overlayContainer, column, gridConfigurator.getDefaultHeight(), Alignment.CENTER, Alignment.FILL);
    }, graphControl);

    logView = new OutputLogView(viewHost.getParent(), 1000L, status -> {
      // A non-null status replaces the overlay content with the status indicator; null puts the
      // options toolbar back.
      if (status != null) {
        statusPanel.setStatus(status);
        overlayContainer.setContent(statusPanel.getControl());
      } else {
        overlayContainer.setToolbar(topSwitcher);
      }
    });

    // Must run after logModel and selectionTracker exist, because createLoader reads the model's
    // context.
    logModel.setLoader(createLoader(actionHost, appContext));
    graphCallbacks = new GraphSelectionListener(logModel);
    logModel.getTable().addSelectionListener(graphCallbacks);

    refSource.addListener(filter -> updateView(false));
    // Any change to the "settings.preferences" settings triggers a silent refresh of the state
    // source with no changed nodes.
    preferencesListener = set -> stateSource.refresh(true, Collections.emptyList(), NotifyMode.SILENT);
    settingsRegistry = appContext.getSettingsRegistry();
    settingsRegistry.addListener("settings.preferences", preferencesListener);
    stateSource.addStateListener(new PanelRefreshListener(this));
    ownControls = Arrays.stream(container.getChildren()).filter(child -> !before.contains(child)).toList();
  }

  /**
   * Removes the settings listener before disposing the model and the stack; the container itself
   * is left alone.
   */
  public void dispose() {
    settingsRegistry.removeListener(preferencesListener);
    logModel.dispose();
    contentHolder.dispose();
    // the container belongs to the window and keeps the graphs of the other repositories
    ownControls.forEach(Control::dispose);
    // With currentState cleared, a later resetGraph skips setState.
    currentState = null;
  }

  public Control getContainer() {
    return container;
  }

  public void setCommands(@NotNull DialogHost.Commands commands) {
    this.commands = commands;
  }

  public void setContextMenu(@NotNull MenuContribution menu) {
    // GTK sends MenuDetect before the MouseDown that selects the row under the pointer
    logModel.getTable().getCanvas().addListener(SWT.MenuDetect, e -> container.getDisplay().asyncExec(() -> {
      Menu popup = new Menu(container);
      menu.getProvider().fillMenu(new MenuBuilder(true, popup));
      popup.setVisible(true);
    }));
  }

  public void addSelectionListener(@NotNull Runnable listener) {
    logModel.getTable().addSelectionListener(e -> listener.run());
  }

  public void updateActions() {
    // Does nothing until setCommands has been called.
    if (commands != null) {
      commands.forEach(Command::updateEnabled);
    }
  }

  public void setNavigationHandlers(@NotNull Consumer<Branch> branchHandler, @NotNull Consumer<ObjectId> commitHandler,
                                    @NotNull Consumer<NamedRevision> revisionHandler) {
    this.branchHandler = branchHandler;
    this.commitHandler = commitHandler;
    this.revisionHandler = revisionHandler;
  }

  /**
   * Returns LogSnapshot.EMPTY when the model has no repo paths. Otherwise each selected node is
   * fed to the builder, and one list entry is added for each node with ref info.
   */
  public LogSnapshot getSnapshot() {
    RepositoryModel state = stateSource.getModel();
    RepoPaths repoPaths = state.getRepoPaths();
    if (repoPaths == null) {
      return LogSnapshot.EMPTY;
    }

    List<CommitChange> graphNodes = logModel.getSelectedCommits();
    BranchSelection branchHash = graphCallbacks.branchSelection;
    NoteEntry noteEntry = graphCallbacks.noteEntry;

    CommitSelectionBuilder builder = new CommitSelectionBuilder(preferences);
    List<GitHubPullRequest> pullRequests = new ArrayList<>();
    for (CommitChange entry : graphNodes) {
      RefInfoContainer refInfo = entry.getRefInfo();
      if (refInfo != null) {
        pullRequests.add(refInfo.getPullRequest());
      }
      builder.add(entry);
    }
    // Assumes a loaded graph whenever repo paths exist; Assertions.notNull guards that.
    builder.addRefInfos(Assertions.notNull(state.getGraph()).getRefInfos());

    CommitSelection selection = CommitSelection.create(
        builder.build(graphNodes, false),
        null,
        repoPaths);

    BranchSelection branchSelection;
    GitHubPullRequest pullRequest;
    // Exactly one entry gives a snapshot with that pull request and no branch selection. For
    // example, two selected commits with ref info give two entries, so the graph listener's branch
    // selection is used and the pull request is null.
    if (pullRequests.size() == 1) {
      branchSelection = null;
      pullRequest = pullRequests.getFirst();
    } else {
      branchSelection = branchHash;
      pullRequest = null;
    }

    return new LogSnapshot(
        graphNodes,
        logModel.getSelectionState(),
        selection,
        builder,
        branchSelection,
        pullRequest,
        noteEntry,
        state);
  }

  public void runOnGraph(Runnable command) {
    logModel.invoke(command::run);
  }

  public void forEachSelection(
      Consumer commitSelected,
      Consumer commitPreviewSelected,
      Consumer commitPreview) {
    // Each selection goes to at most one consumer, in this order: a branch selection to
    // commitSelected, then a selection to commitPreview, then a bare commit id to
    // commitPreviewSelected.
    logModel.forEachSelection((commitId, branchSelection, mode, selection) -> {
      if (branchSelection != null) {
        commitSelected.accept(branchSelection.getTarget());
      } else if (selection != null) {
        commitPreview.accept(selection);
      } else if (commitId != null) {
        commitPreviewSelected.accept(commitId);
      }
    }, true);
  }

  private final GraphFilter graphFilter;

  public void applyFilter(FilterSpec filter) {
    graphFilter.setFilter(filter);
  }

  public void updateDetails(ActionMap actions) {
    // Passes the same action map to both panels; the LFS panel takes only the LFS_FIX action for
    // its fix button.
    detailsPanel.applySettings(actions);
    statePanel.applySettings(actions);
    lfsProblemPanel.createFixButton(actions.get(com.miratra.norterex.SettingKeys.LFS_FIX));
  }

  public void refreshGraph() {
    logModel.refresh();
  }

  public void refresh() {
    updateView(false);
  }

  /**
   * Both values are stored before updateStatus runs, which reads them.
   */
  public void setStatus(boolean pending, @Nullable String statusText) {
    this.pending = pending;
    this.statusText = statusText;
    updateStatus();
  }

  void setState(@NotNull RepositoryModel newState, @NotNull RefreshScope delta, boolean force) {
    this.currentState = newState;

    Set<CommitTarget> allChanges = delta.getNodes();
    OverlapInput newGraph = newState.getGraph();
    // The full path runs when forced or when the model is not already showing newGraph; otherwise
    // only the delta's nodes are selected in the graph already shown.
    boolean forceUpdate = force || !logModel.isShowing(newGraph);

    if (forceUpdate) {
      // Selection restore priority: the delta's changed nodes, then the commit selected in the
      // view-mode source, then the previous selectedRef. The last is used only when the repository
      // root or HEAD changed, trying its nodes first and its branches if they are missing.
      if (allChanges.size() >= 1) {
        selectRefsInGraph(allChanges, newGraph);
      } else {
        CommitChange selectedNode = viewModeSource.getSelectedCommit();
        if (selectedNode != null) {
          ObjectId commitId = selectedNode.getId();
          // A selected node without an id yields an empty set, which selectRefsInGraph rejects.
          selectRefsInGraph(
              commitId != null
                  ? Collections.<CommitTarget>singleton(new CommitTarget(commitId))
                  : Collections.emptySet(),
              newGraph);
        } else {
          if (selectedRef != null) {
            if (isDifferent(logModel.getGraph(), newGraph)) {
              if (!selectRefsInGraph(selectedRef.getNodes(), newGraph)) {
                selectRefsInGraph(newState.branchesFor(selectedRef), newGraph);
              }
            }
          }
        }
      }

      try {
        boolean internalActions = false;
        boolean hardReset = false;
        boolean firstParentDisabled = false;

        GraphContext ctx = graphContext;
        RepositoryView selectedView = viewModeSource.getView();
        // In the wt view nothing is loaded, but the finally block still runs.
        if (selectedView == RepositoryView.wt) {
          return;
        } else if (selectedView == RepositoryView.history) {
          // The history view sets both flags and keeps the default graph context.
          hardReset = true;
          firstParentDisabled = true;
        } else if (selectedView == RepositoryView.refs) {
          // The refs view gets its own context. Refs in the model's sort order are colored and
          // others return null. The fallback connector color follows the HEAD branch when
          // colorByRef is enabled, and is the unavailable color otherwise.
          internalActions = true;
          Branch preferredBranchDest = newGraph != null ? newGraph.getHeadState().getBranch() : null;
          ConnectorColors connectorColors = new ConnectorColors(colorSource);
          Supplier<Color> fallbackConnectorColor = () ->
              preferredBranchDest != null && GraphColorOptions.colorByRef.isEnabled()
                  ? RefColors.colorFor(preferredBranchDest, connectorColors.getConnectorPalette())
                  : connectorColors.getUnavailableConnectorColor();
          ctx = GraphContextFactory.create(
              new FilteredRefRenderer(
                  refCache,
                  colorSource,
                  false,
                  fallbackConnectorColor,
                  (Branch ref, ConnectorPalette palette) -> {
                    if (newState.getSortOrder().getRefs().contains(ref)) {
                      return RefColors.colorFor(ref, palette);
                    } else {
                      return null;
                    }
                  }),
              false,
              colorSource);
          // First-parent mode is disabled when any visible ref is remote. Stashes and reflog leave
          // all three flags false and keep the default context.
          firstParentDisabled = viewState.visibleRefs != null
              && viewState.visibleRefs.stream().anyMatch(Branch::isRemote);
        }

        // A view state that is not prepared also resets the branch filter tracker before the view
        // settings are applied.
        if (!viewState.prepared) {
          selectionTracker.reset();
          viewState = LogViewState.reset(viewState);
        }
        viewState = LogViewState.withView(
            selectedView,
            ctx,
            internalActions,
            firstParentDisabled,
            hardReset,
            viewState);

        // True when either graph is null, the roots differ or the HEAD ids differ.
        boolean updateSelection = isDifferent(logModel.getGraph(), newGraph);
        // The continuation updates the state panel, the LFS problems, the paths, the header and
        // the composite.
        GraphLoadResult updateResult = loadGraph(
            updateSelection,
            c -> {
              statePanel.setState(newState);
              lfsProblemPanel.setProblemStates(RepositoryModel.branchSetOf(newState));

              detailsPanel.setRepositoryPaths(newState.getRepoPaths());

              headerBar.setGraph(newGraph);
              contentHolder.getComposite().update();
              return true;
            });
        // Any result other than updated gets the same panel updates here, and the delta's nodes
        // are also selected in the graph.
        if (updateResult != GraphLoadResult.updated) {
          headerBar.setGraph(newGraph);
          statePanel.setState(newState);
          lfsProblemPanel.setProblemStates(RepositoryModel.branchSetOf(newState));

          selectRefs(allChanges);
        }

        if (newGraph != null) {
          loadingHandler.update(newGraph);
        }
      } finally {
        // Runs on every forced path, including the wt return. It calls applySelectionRules with an
        // empty set after the rules set above and the load.
        logModel.applySelectionRules(Collections.emptySet());
      }
    } else {
      selectRefs(allChanges);
    }
  }

  public void captureRef() {
    // Takes the current ref selection from the view-mode source without recomputing the roots.
    selectedRef = viewModeSource.getRefSelection();
  }

  public void onRefsChanged() {
    RefSelection refSelection = viewModeSource.getRefSelection();
    if (refSelection == null) {
      return;
    }

    // An unchanged selection first tries its nodes, then its branches in the loaded graph, and
    // stops once every one of them is found. If neither works, or the selection changed, the roots
    // are recomputed.
    if (Objects.equals(refSelection, selectedRef)) {
      if (trySelect(refSelection.getNodes())) {
        return;
      }

      if (trySelect(stateSource.getModel().branchesFor(refSelection))) {
        return;
      }
    }

    selectedRef = refSelection;
    updateView(true);
  }

  public UndoContext getUndoContext() {
    return LogModel.createUndoContext(logModel);
  }

  public GraphViewAccess getGraphViewAccess() {
    return new GraphViewAccess(logModel);
  }

  public GraphViewState getState() {
    return new GraphViewState(stateSource.getModel(), logModel.getSelectedCommits());
  }

  public Supplier<GraphViewState> getSelectionProvider() {
    return this::getState;
  }

  public void selectRef(@Nullable ObjectId hash) {
    // Looks up the commit in currentState's graph, so setState must have run first.
    OverlapInput graph = currentState.getGraph();
    if (graph == null) {
      return;
    }

    CommitChange node = graph.findCommit(hash, true);
    if (node != null) {
      logModel.select(node, true, SelectionMode.SET);
      // A hash selected while the wt view is active is kept for resetGraph; any other view clears
      // it.
      hiddenSelection = viewModeSource.getView() == RepositoryView.wt ? hash : null;
    }
  }

  public void applyLayout(Command command) {
    logModel.apply(command);
  }

  public void resetGraph() {
    logModel.reset();
    // a graph view that comes back shows the state the last refresh handed over, also one that came while it was hidden
    if (currentState != null) {
      setState(currentState, RefreshScope.EMPTY, false);
    }
    // The remembered commit is selected again only once the view is no longer wt.
    if (hiddenSelection != null && viewModeSource.getView() != RepositoryView.wt) {
      selectRef(hiddenSelection);
    }
  }

  final void updateStatus() {
    // The log view is active while the panel is dirty or a status is pending.
    logView.setActive(dirty || pending);
    if (pending) {
      statusPanel.setText(statusText);
    } else {
      statusPanel.setText(statusText);
    }
  }

  private GraphLoadResult loadGraph(boolean updateSelection, @Nullable LoadCallback continuation) {
    // currentState must be set; it is asserted non-null.
    RepositoryModel state = Assertions.notNull(currentState);

    GraphRelations relations = new GraphRelations(viewState.mode, viewState.tagsShown);
    VisibleRange visibleRange = new VisibleRange(
        state, viewState.visibleRefs, viewState.headOnly, viewState.internalActions);

    OverlapInput graph = state.getGraph();
    logModel.setMessages("", LOADING_TEXT, graph);
    // The model's loading messages are set before the load so the canvas shows LOADING_TEXT while
    // it runs.
    return logModel.load(graph, null, updateSelection, viewState.graphContext, viewState.firstParentDisabled, relations, visibleRange, continuation);
  }

  private void checkLoadMore(int position) {
    int batchSize = logModel.getTable().getRowCount();
    OverlapInput graph = logModel.getGraph();
    // Nothing is requested when no graph is shown, the graph is complete, or a load is already
    // running, so scrolling during a load does not queue more.
    if (graph == null || graph.isComplete() || graph.isLoading()) {
      return;
    }

    // load the next commits once scrolled close to the end
    if (position >= batchSize * 9 / 10) {
      stateSource.extendGraph();
    }
  }

  /**
   * Selects whichever of the given commits exist in the graph shown now, skipping missing ones. An
   * empty set or no graph does nothing.
   */
  void selectRefs(@NotNull Set<CommitTarget> nodes) {
    if (nodes.isEmpty()) {
      return;
    }

    OverlapInput graph = logModel.getGraph();
    if (graph == null) {
      return;
    }

    List<CommitChange> changesList = new ArrayList<>();

    for (CommitTarget node : nodes) {
      CommitChange change = graph.getCommit(node.getId());
      if (change != null) {
        changesList.add(change);
      }
    }

    logModel.selectCommits(changesList, true);
  }

  /**
   * @return true iff refs are still active (if selectable)
   */
  private boolean selectRefsInGraph(@NotNull Set<CommitTarget> nodes, @Nullable OverlapInput newGraph) {
    // All or nothing: one id missing from newGraph returns false before any rule is applied.
    if (nodes.isEmpty() || newGraph == null) {
      return false;
    }

    // Give up if a ref doesn't exist:
    Set<ObjectId> activeRefs = new HashSet<>();
    for (CommitTarget node : nodes) {
      ObjectId hash = node.getId();
      CommitChange change = newGraph.getCommit(hash);
      if (change == null) {
        return false;
      }

      activeRefs.add(hash);
    }

    Set selectionHistory = new HashSet<>();
    CommitChange headNode = newGraph.getHead();
    ObjectId headHash = headNode != null ? headNode.getId() : null;
    // A null id adds a HEAD rule, or returns false when the graph has no head. The current
    // selection is then checked against an empty set, which every selection contains.
    if (activeRefs.contains(null)) {
      if (headHash == null) {
        return false;
      }

      selectionHistory.add(new HeadSelectionRule(headHash, null, true));
      collectSelection(Collections.emptySet(), selectionHistory, headHash);

      // null stands for HEAD, which has been handled above
      activeRefs.remove(null);
    }
    // Rules for the requested ids come after the HEAD rule, and rules for commits already selected
    // are added by collectSelection.
    selectionHistory.add(new CommitSelectionRule(activeRefs, null));
    collectSelection(activeRefs, selectionHistory, headHash);
    logModel.applySelectionRules(selectionHistory);
    return true;
  }

  private void collectSelection(
      @NotNull Set<ObjectId> selectedHashes,
      @NotNull Set selectionHistory,
      @Nullable ObjectId headHash) {
    // the commits selected so far stay selected when they hold the ones to select
    Set<CommitChange> changesPresent = new HashSet<>(logModel.getSelectedCommits());

    // Collects the requested ids that are already selected.
    Set<ObjectId> selectedHashesAdjusted = new HashSet<>();
    for (CommitChange node : changesPresent) {
      ObjectId hash = node.getId();
      if (selectedHashes.contains(hash)) {
        selectedHashesAdjusted.add(hash);
      }
    }

    // Keeps the current selection only if it holds every requested id. With {A, B} selected and
    // {A} requested, B gets a rule of its own. With {B} selected and {A} requested, nothing is
    // added.
    if (!selectedHashesAdjusted.containsAll(selectedHashes)) {
      return;
    }

    for (CommitChange node : changesPresent) {
      ObjectId hash = node.getId();
      if (!selectedHashes.contains(hash)) {
        if (hash != null) {
          selectionHistory.add(new CommitSelectionRule(hash, null));
        } else if (headHash != null) {
          selectionHistory.add(new HeadSelectionRule(headHash, null, true));
        }
      }
    }
  }

  private void updateView(boolean changeState) {
    RepositoryView selectedView = viewModeSource.getView();
    RefSnapshot refState = stateSource.getModel().getRefSnapshot();
    // Without a ref snapshot the roots are left unchanged.
    if (refState == null) {
      return;
    }

    // The scope switch is shown only in the history view.
    scopeToggle.setVisible(selectedView == RepositoryView.history);

    RefreshResolver visibility;
    // The visible refs: the filtered branches in the refs view and null elsewhere. The local
    // shadows the field of the same name.
    Set<Branch> allBranches = null;
    boolean headOnly = false;
    BranchScopeSnapshot visibleBranchesSnapshot = branchScopeModel.getSnapshot();
    if (selectedView == RepositoryView.refs) {
      RefSelection usedRef = selectedRef;
      Set<Branch> filteredRefs = refSource.getFilteredRefs(refState).stream()
          .map(ref -> ref.getBranch())
          .collect(Collectors.toSet());
      // A branch selection that names any branch outside the filter is ignored for this call,
      // though selectedRef itself is kept.
      if (selectedRef instanceof BranchRefSelection && !filteredRefs.containsAll(((BranchRefSelection) selectedRef).getBranches())) {
        usedRef = null;
      }
      allBranches = filteredRefs;
      visibility = RefreshResolver.forRefs(filteredRefs,
          visibleBranchesSnapshot, usedRef);
    } else if (selectedView == RepositoryView.stashes) {
      // Stashes and reflog always show HEAD-based scopes with headOnly set; only stashes adds the
      // stashes to the scope.
      visibility = RefreshResolver.forScope(
          RefScope.headWithStashes,
          visibleBranchesSnapshot, selectedRef, null);
      headOnly = true;
    } else if (selectedView == RepositoryView.reflog) {
      visibility = RefreshResolver.forScope(RefScope.head,
          visibleBranchesSnapshot, selectedRef, null);
      headOnly = true;
    } else {
      // Every other view must be history or wt; the assertion checks it.
      Assertions.check(selectedView == RepositoryView.history || selectedView == RepositoryView.wt);
      RefScope headVisibility;
      Set branchFilter;
      if (this.allBranches) {
        headVisibility = RefScope.head;
        headOnly = true;
        branchFilter = selectionTracker.getBranches();
      } else {
        headVisibility = RefScope.localAndMainBranches;
        branchFilter = null;
      }

      visibility = RefreshResolver.forScope(headVisibility,
          visibleBranchesSnapshot, selectedRef, branchFilter);
    }

    // viewState gets the visible refs and headOnly before the roots are handed to the state
    // source.
    viewState = LogViewState.withRefs(allBranches, headOnly, viewState);
    stateSource.setGraphRoots(visibility, changeState);
  }

  /**
   * Unlike selectRefs, this selects nothing unless every commit is found in the model, and it
   * reports whether the selection took place.
   */
  private boolean trySelect(@NotNull Set<CommitTarget> nodes) {
    if (nodes.isEmpty()) {
      return false;
    }

    List<CommitChange> changesList = new ArrayList<>();
    for (CommitTarget node : nodes) {
      CommitChange change = logModel.findCommit(node.getId());
      if (change == null) {
        return false;
      }

      changesList.add(change);
    }

    logModel.selectCommits(changesList, true);
    return true;
  }

  private LogLoader createLoader(ActionHost actionHost, AppContext appContext) {
    MoveAndSquashCommand command = new MoveAndSquashCommand(
        null,
        CommitActionBase.DEFAULT_ACTION,
        appContext.getCommitSettings(),
        RefComparator.DEFAULT,
        appContext);
    // The hidden-commits helper takes the model's context, so logModel must already exist.
    HiddenCommits willBeHidden = new HiddenCommits(logModel.getContext(),
        appContext,
        (selectionTracker1, selectionTracker2) -> ChangeProvider.create(selectionTracker1, selectionTracker2));
    return new PanelLoader(this, appContext, command, willBeHidden, false,
        (clsMasterAddress, clsRemoteAddress) -> ChangeProvider.create(clsMasterAddress, clsRemoteAddress), actionHost);
  }

  /**
   * Decides whether a selection restore is needed. A null graph on either side counts as
   * different, as does a different repository root; otherwise the graphs differ only when their
   * HEAD ids differ, compared null-safely.
   */
  private static boolean isDifferent(@Nullable OverlapInput oldGraph, @Nullable OverlapInput newGraph) {
    if (oldGraph == null || newGraph == null) {
      return true;
    }

    if (!oldGraph.getRepository().getRoot().equals(newGraph.getRepository().getRoot())) {
      return true;
    }

    CommitChange oldHead = oldGraph.getHead();
    CommitChange newHead = newGraph.getHead();
    return !Objects.equals(CommitChange.idOf(oldHead), CommitChange.idOf(newHead));
  }
}
