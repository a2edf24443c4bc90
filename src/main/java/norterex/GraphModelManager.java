/*
 * Keeps one repository model and its graph up to date on refresh requests from the file monitor,
 * from UI actions and from resuming paused monitoring. Each request is merged under the `state`
 * lock into a target RevisionSpec with a new revision from `state.nextCounter()`. The target is
 * then queued on the serial executor or the task runner. scheduleRunRefresh runs a refresh only
 * while it holds `refreshGate` and only for the latest revision. finishRefresh applies the result
 * on the UI thread if that revision is still current, then notifies listeners and runs follow-up
 * policies.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GraphModelManager {

  /**
   * Static so that the static merge helpers below can log diverging states as well.
   */
  static final Logger LOG = LoggerFactory.getLogger("norterex.std.model.manager");

  final Object lock = new Object();
  /**
   * Acquired by stopFileMonitoring and by every scheduleRunRefresh, and released by
   * refreshAndResumeFileMonitoring and by scheduleRunRefresh's finally block, so refreshes wait
   * while monitoring is paused.
   */
  private final RefreshGate refreshGate = new RefreshGate(true);

  private final AppContext context;
  private final TaskRunner taskRunner;
  private final ProviderRegistry providers;
  private final OperationsFactory factory;
  /**
   * Wraps the constructor's executor; dispose and the non-immediate refresh path cancel its
   * pending tasks, and extendGraph checks whether it is busy.
   */
  private final @NotNull TaskQueue serialExecutor;
  private final @NotNull DeferredRunner deferredRunner;
  private final @NotNull WorktreeManager worktreeManager;
  private final @NotNull RepositoryProblemReporter problemReporter;
  final @NotNull ExecutionSettings executionSettings;
  final RepositoryMonitor fileMonitor;
  // State used before initialization and after disposal.
  private final GuardSnapshot disposedState;
  final @NotNull UiContext uiContext;

  /**
   * Called in registration order by notifyRevelationListeners, both from reveal runnables and from
   * finishRefresh.
   */
  private final List<ChangeListener> notFocusCriticalListeners = new ArrayList<>();
  /**
   * Receive busy on/off from scheduleRunRefresh, always as a pair.
   */
  private final List<RefreshCallback> stateListeners = new ArrayList<>();

  /**
   * Holds the current snapshot (model plus resolver target) and the target RevisionSpec; every
   * read and write here happens inside `synchronized (state)`.
   */
  final Guard state;

  /**
   * Read by the file monitor's path filter on its own thread; when null, paths pass through
   * unfiltered.
   */
  @Nullable volatile RefreshPolicy stateFilter;

  public GraphModelManager(
      @NotNull FilePair bounds,
      @NotNull AppContext context,
      @NotNull TaskRunner taskRunner,
      @NotNull ProviderRegistry providers,
      @NotNull OperationsFactory factory,
      @NotNull Executor executor, // Only for the serial executor
      @NotNull WorktreeManager worktreeManager,
      @NotNull RepositoryProblemReporter problemReporter,
      @NotNull ExecutionSettings executionSettings,
      @NotNull UiContext uiContext) {

    this.context = context;
    this.taskRunner = taskRunner;
    this.factory = factory;
    this.serialExecutor = new TaskQueue(executor);
    this.deferredRunner = new DeferredRunner(context.getScheduler());
    this.worktreeManager = worktreeManager;
    this.problemReporter = problemReporter;
    this.executionSettings = executionSettings;

    this.fileMonitor = new RepositoryMonitor(
        (commitChange, paths, touchedDirs) -> {
          // Each batch of monitor events is merged into the target without a notify mode,
          // selection, view or reveal request.
          RevisionSpec target = updateTarget(commitChange, paths, NotifyMode.NONE, null, false, null, "refreshControllers");
          LOG.info("file monitor events (target " + target + ")");
          // Immediate scheduling queues the target on the serial executor without cancelling what
          // is already queued there.
          scheduleRefresh(target, true);
        },
        (paths, commits) -> {
          // Read once into a local so the null check and the call see the same filter.
          RefreshPolicy filter = stateFilter;
          return filter != null ? filter.filterPaths(paths, commits) : paths;
        },
        context.getScheduler(),
        context.getWatchService(),
        context.getMonitorSettings()
    );

    // The target starts at revision 0, and isModelCurrent stays false until some later update
    // installs a revision above 0.
    RevisionSpec initTarget = RevisionSpec.forRevision(0);
    disposedState = GuardSnapshot.of(RepositoryModel.create(bounds.getSource(), initTarget), RepositoryModel.DEFAULT);
    this.state = new Guard(GuardSnapshot.of(disposedState.model, disposedState.target), initTarget);
    this.uiContext = uiContext;
    this.providers = providers;
  }

  public RepositoryModel getModel() {
    return getCurrentModel();
  }

  /**
   * Precondition: must be called on the UI thread.
   */
  public boolean isModelCurrent() {
    UiThread.assertUiThread();
    synchronized (state) {
      // After a finished refresh the target is reset to RevisionSpec.forRevision(revision), which
      // keeps the revision above 0, so the model stays current.
      return state.getState() != disposedState && state.getTargetRef().revision > 0;
    }
  }

  /**
   * Stops monitoring the model's root and switches to the disposed state.
   * Precondition: must be called on the UI thread.
   */
  public void dispose() {
    UiThread.assertUiThread();

    LOG.info("dispose");
    // Queued refreshes are dropped first; a refresh already running will meet either the new
    // revision or disposedState and skip.
    serialExecutor.cancelPending();
    RepositoryModel model = getCurrentModel();
    RepositoryRoot root = model.getRoot();
    if (root != null) {
      fileMonitor.stopMonitoring(root);
    }
    synchronized (state) {
      // A fresh revision makes any in-flight refresh obsolete, both in scheduleRunRefresh and in
      // finishRefresh.
      state.update(disposedState, RevisionSpec.forRevision(state.nextCounter()), "dispose");
    }
  }

  /**
   * Precondition: must be called on the UI thread.
   */
  public void setGraphRoots(@NotNull RefreshResolver target, boolean focus) {
    UiThread.assertUiThread();
    RevisionSpec revTarget; // Asynchronous execution has to happen outside the lock.
    synchronized (state) {
      GuardSnapshot prevState = state.getState();
      RevisionSpec prevTarget = state.getTargetRef();

      RepositoryModel current = prevState.model;
      if (target.equals(prevState.target)) {
        return;  // Nothing has changed, no need to refresh
      }
      OverlapInput logGraph = current.getGraph();
      if (logGraph == null) {
        return; // No log graph loaded yet.
      }
      // A direct reveal is tried only when the loaded model was built for the current target
      // revision and the new resolver matches its branch filter. createReveal still returns null
      // if a node is not loaded or not displayed, and that case falls through to a full target
      // update.
      Runnable directReveal =
          ((RevisionSpec) current.getModelOptions()).revision == prevTarget.revision &&
          RefreshResolver.matches(target, current.getBranchFilter()) ?
              createReveal(target, focus, current) : null;
      if (directReveal != null) {
        prevState = GuardSnapshot.of(current, target);
        // The snapshot changes but the target is left as it is (null). The reveal runs inside the
        // synchronized block, so revelation listeners are called while the state lock is held.
        state.update(prevState, null, "revealGraphRoots");
        directReveal.run();
        return;
      }
      // The old model is kept with the new resolver. The nested updateTarget call re-enters the
      // same monitor and re-merges prevTarget's own flags, so the result is a new revision with
      // the same flags plus the focus request.
      state.update(GuardSnapshot.of(prevState.model, target), null, "setGraphRoots");
      revTarget = updateTarget(prevTarget.includeCommit, prevTarget.worktrees, prevTarget.devOpsMode, null, focus, null, "setGraphRoots");
    }

    LOG.info("set graph roots " + target + ", revealFocus=" + focus + " (target " + revTarget + ")");
    scheduleTarget(revTarget, executionSettings.getUiContext());
  }

  public void extendGraph() {

    UiThread.assertUiThread();
    RevisionSpec target;
    synchronized (state) {
      GuardSnapshot gState = state.getState();
      RevisionSpec prevTarget = state.getTargetRef();
      RepositoryModel model = gState.model;
      if (model.getGraph() == null) {
        return;
      }
      // Ignore the request while the serial executor is busy.
      if (serialExecutor.isBusy()) {
        return;
      }

      // Model and resolver stay the same and only the third argument changes. The revision bump
      // from updateTarget then keeps the queued refresh from being skipped as obsolete.
      state.update(GuardSnapshot.of(model, gState.target, 1000), null, "extendGraph");

      target = updateTarget(prevTarget.includeCommit, prevTarget.worktrees, prevTarget.devOpsMode, null, false, null, "extendGraph");
    }

    LOG.info("extends graph");
    scheduleTarget(target, executionSettings.getUiContext());
  }

  /**
   * Precondition: must be called on the UI thread.
   */
  public void refresh(boolean includeCommit, @NotNull Collection<PathChange> added,
                      NotifyMode devOpsMode) {

    UiThread.assertUiThread();
    // Not immediate: scheduleRefresh cancels pending serial tasks and hands a ScheduleTask to the
    // task runner.
    RevisionSpec target = updateTarget(includeCommit, added, devOpsMode, null, false, null, "refresh");
    LOG.info("refresh: commits=" + includeCommit + ";paths=" + added.size() + " (target " + target + ")");
    this.scheduleRefresh(target, false);
  }

  public void addRevelationListener(ChangeListener listener) {
    this.notFocusCriticalListeners.add(listener);
  }

  /** The handler runs whenever the model changed, e.g. to update the state of the commands on it. */
  public void setCommandHandler(@NotNull Runnable handler) {
    // The handler ignores all four listener arguments, so it runs for reveals and refresh results
    // alike.
    addRevelationListener((model, pos, override, cache) -> handler.run());
  }

  public void addStateListener(RefreshCallback listener) {
    this.stateListeners.add(listener);
  }

  public void initialize(@NotNull BiConsumer guiInit) {

    // A model with a root counts as initialized, so calls made after that return without starting
    // another InitializeTask.
    synchronized (state) {
      var current = state.getModel();
      if (current.getRoot() != null) {
        return;
      }
    }

    LOG.info("initializing model");
    this.taskRunner.run(new InitializeTask(this, executionSettings, guiInit));
  }

  /** Hands the current model to the updater on the UI thread. */
  public void update(@NotNull BiConsumer<RepositoryModel, UiContext> updater) {
    // getModel is read when the executed lambda runs, not when update is called.
    executionSettings.execute(uiContext -> updater.accept(getModel(), uiContext));
  }

  public void monitor(RepositoryRoot at) {
    this.fileMonitor.startMonitoring(at);
  }

  /**
   * Pauses the file monitor for the given root and, once a running refresh has finished, holds back the model
   * refreshes until {@link #refreshAndResumeFileMonitoring} is called.
   */
  public void stopFileMonitoring(@NotNull RepositoryRoot target) {
    // The monitor is stopped before the gate is taken. acquire waits for a running refresh to
    // release the gate, and the gate stays held until refreshAndResumeFileMonitoring releases it.
    this.fileMonitor.stop(target);
    this.refreshGate.acquire();
    LOG.info("stopped file monitoring");
  }

  /**
   * Resumes the file monitor for the given root and refreshes the model with the collected events.
   *
   * @return a handle that completes the pending refresh callback, if any
   */
  public Result refreshAndResumeFileMonitoring(
      @NotNull RepositoryRoot target, @NotNull Set ignoredRelatives,
      NotifyMode mode, @Nullable ObjectId selection, @Nullable RepositoryView view, // null means keep
      @NotNull UiContext context) {

    MonitorEvents events = this.fileMonitor.resume(target, ignoredRelatives);
    // Events collected while paused become one merged target, together with the caller's notify
    // mode, selection and view.
    RevisionSpec spec = updateTarget(events.hasCommitChanges(), events.getPaths(true, false), mode, selection, false, view, "refreshAndResumeFileMonitoring");

    LOG.info("refresh and resume file monitoring (target " + spec + ")");
    // Released before scheduleRunRefresh, which acquires the gate itself on this thread.
    this.refreshGate.release();

    RefConsumer consumer = new RefConsumer();
    try {
      this.scheduleRunRefresh(spec, CancelToken.NONE, context, consumer);
    } catch (GitException e) {
      LOG.error(e.getMessage());
    }

    // The handle ignores its argument. It builds the callback only if finishRefresh has already
    // handed a CallbackBuilder to the consumer, passing null so that no extra callback is run.
    return cancel -> {
      CallbackBuilder refresher = (CallbackBuilder) consumer.get();
      if (refresher != null) {
        refresher.build(null);
      }
    };
  }

  public boolean hasMonitorChanges() {
    RepositoryModel model = getCurrentModel();
    return this.fileMonitor.hasPendingEvents(Collections.singleton(model.getRoot()));
  }

  /**
   * Merges the request into the current target and stores the new target with a new revision.
   *
   * @return the new target
   */
  private RevisionSpec updateTarget(
      boolean includeCommits, Collection<PathChange> touched, NotifyMode devOpsMode,
      @Nullable ObjectId selection, boolean revealFocus, @Nullable RepositoryView view, // null means keep
      @NotNull String caller) {

    RevisionSpec spec = null;
    synchronized (state) {
      RevisionSpec prevTarget = state.getTargetRef();

      // Requests accumulate. For example, a previous target with includeCommit=false and worktrees
      // {a}, followed by refresh(true, {b}), gives includeCommit=true and worktrees {a, b} under a
      // fresh revision. Accumulation lasts until a finished refresh resets the target in
      // finishRefresh.
      Set<PathChange> announced = new HashSet<>(prevTarget.worktrees);
      announced.addAll(touched);

      // The reveal request is sticky; it is stored in and read back from the field `silent`, which
      // finishRefresh uses to pick the focus node.
      boolean reveal = revealFocus || prevTarget.silent;
      // A null view or selection keeps the previous one rather than clearing it.
      RepositoryView view2 = (view != null ? view : prevTarget.notes);

      boolean commits2 = prevTarget.includeCommit || includeCommits;
      NotifyMode devOps = NotifyMode.merge(prevTarget.devOpsMode, devOpsMode);

      ObjectId selection2 = (selection != null ? selection : prevTarget.selection);

      // Every update takes a new counter value, so any refresh started for an earlier target
      // becomes obsolete.
      int prevRev = state.nextCounter();
      spec = new RevisionSpec(commits2, announced, devOps, prevRev, selection2, reveal, view2);
      LOG.debug("Updating target for " + state.getModel() + " to " + spec + ", requested was " + RevisionSpec.describe(prevRev, includeCommits, devOpsMode, touched, null) + ": " + caller);

      // Only the target is replaced; the snapshot argument is null.
      state.update(null, spec, caller);
    }

    return spec;
  }

  private @Nullable Runnable createReveal(
      @NotNull  RefreshResolver target,
      boolean      focus,
      RepositoryModel model
  ) {

    Set<ObjectId> displayed = model.getDisplayedCommits();

    RefSelection node = target.getFocusNode();
    // A no-op runnable (not null) makes setGraphRoots return without any refresh when no focus is
    // requested or there is no focus node.
    if (!focus || node == null) {
      LOG.info("Reveal: no revelation");
      return () -> {
        // Nothing to reveal.
      };
    }

    // The focus node's own nodes are tried first, then the model's resolution of that node;
    // override is false for these reveals.
    RefreshScope nodePos = findRevelation(node.getNodes(), model, displayed);
    if (nodePos != null) {
      LOG.info("Reveal Node: " + nodePos);
      return () -> notifyRevelationListeners(model, nodePos, false, true);
    }
    RefreshScope focusPos = findRevelation(model.resolveNodes(node), model, displayed);
    if (focusPos != null) {
      LOG.info("Reveal Focus: " + focusPos);
      return () -> notifyRevelationListeners(model, focusPos, false, true);
    }
    return null;
  }

  private @Nullable RefreshScope findRevelation(
      @NotNull Set<CommitTarget> nodes, @NotNull RepositoryModel model, @NotNull Set<ObjectId> displayed) {

    if (nodes.isEmpty()) {
      return null;
    }
    OverlapInput logGraph = model.getGraph();
    if (logGraph == null) {
      return null;
    }

    Set<CommitTarget> revealed = new HashSet<>();
    for (CommitTarget lnode : nodes) {
      ObjectId commitId = lnode.getCommitId();
      CommitChange node1 = logGraph.findNode(commitId);
      // One missing or hidden node cancels the whole reveal. A node whose commit id is null skips
      // the displayed check but still needs findNode to return a node.
      if (node1 == null || commitId != null && !displayed.contains(commitId)) {
        return null; // Node is not loaded or not displayed.
      }
      revealed.add(lnode);
    }
    if (revealed.isEmpty()) {
      return null;
    }
    return RefreshScope.of(revealed, null);
  }

  private void scheduleRefresh(RevisionSpec revisionSpec, boolean immediateReveal) {
    // File monitor events take the immediate path; UI refreshes cancel the serial queue and go
    // through the task runner.
    if (immediateReveal) {
      scheduleTarget(revisionSpec, executionSettings.getUiContext());
    }
    else {
      this.serialExecutor.cancelPending();
      this.taskRunner.run(new ScheduleTask(this, executionSettings, revisionSpec));
    }
  }

  void scheduleTarget(
      @NotNull RevisionSpec target,
      @NotNull UiContext context) {

    this.serialExecutor.submit(new RunTargetTask(this, target, context));
  }

  private @NotNull RepositoryModel getCurrentModel() {
    RepositoryModel model;
    synchronized (state) {
      // Read under the lock and returned outside it, so callers never hold the lock while using
      // the model.
      model = state.getModel();
    }
    return model;
  }

  /**
   * Runs the refresh for the target while holding the refresh gate; obsolete targets and the disposed state are skipped.
   */
  void scheduleRunRefresh(
      @NotNull RevisionSpec target,
      @NotNull CancelToken cancelToken,
      @NotNull UiContext context,
      @NotNull Consumer consumer) throws GitException {

    logRefreshing("waiting to start", target);
    // Blocks while the gate is held, for example between stopFileMonitoring and
    // refreshAndResumeFileMonitoring.
    this.refreshGate.acquire();

    try {
      logRefreshing("started", target);
      // Busy is reported before the cancel check, and the finally block always reports false, so
      // listeners see matching pairs even on early returns.
      notifyRefreshing(true);
      if (cancelToken.isCancelled()) {
        logRefreshing("stopped", target);
        return;
      }

      GuardSnapshot guard;

      synchronized (state) {

        guard = state.getState();
        RevisionSpec currentSpec = this.state.getTargetRef();
        // Any request made after this target was created has bumped the revision, so only the
        // newest target ever runs.
        if (currentSpec.revision != target.revision) { // Cancel obsolete requests
          LOG.debug("Skipping obsolete model refresh for " + guard.model);
          logRefreshing("skipping obsolete", target);
          return;
        }

        if (guard == disposedState) {
          LOG.debug("Skipping refresh for disposed model " + guard.model);
          logRefreshing("skipping disposed", target);
          return;
        }
      }

      ModelRefresh refresher = this.createRefresher(context);
      // Holds the model the refresh started from; finishRefresh compares it with the live model to
      // detect changes made meanwhile, and stores its merged result back.
      RefConsumer refConsumer = new RefConsumer(guard.model);

      RepositoryModel model0 = (RepositoryModel) refConsumer.getNonNull();
      RefreshResolver tgtResolver = guard.target;

      // Commits, an enabled notify mode or a stale status all force a full refresh.
      boolean fullRefresh = target.includeCommit || target.devOpsMode.isEnabled() || !model0.isStatusCurrent();

      RepoPaths at = model0.getRepoPaths();
      RepoState state = at == null ? null : at.getState();

      // With no current branch, every repository except a bare one is treated as wholly changed,
      // including when RepoPaths is null. A bare repository keeps the target's worktree changes.
      Collection<PathChange> changes = model0.getCurrentBranch() == null && state != RepoState.BARE ?
          Collections.singleton(new PathChange(FilePath.ROOT, ChangeKind.FULL)) :
          target.worktrees;

      LOG.debug("Starting refresh of " + model0 + ", target=" + target);

      logRefreshing("progressing", target);

      boolean uninitialized = !ModelRefresh.isInitialized(model0, tgtResolver);

      // A full refresh or any path change uses refresh(). Otherwise the graph is rebuilt when it
      // is uninitialized or cannot be extended. Only the remaining case is refreshed incrementally
      // from the snapshot's revision.
      if (fullRefresh || changes.size() >= 1) {
        RefreshResolver currentResolver = model0.getBranchFilter();
        // The resolver is passed as null only for a partial refresh whose resolver equals the
        // model's current branch filter.
        RefreshResolver update = !fullRefresh && Objects.equals(tgtResolver, currentResolver) ? null : tgtResolver;

        refresher.refresh(model0, update, target, uninitialized, changes, cancelToken, (model2, isFinish) ->
            finishRefresh(target, consumer, model2, refConsumer, tgtResolver, refresher, isFinish));

        return;
      }

      if (uninitialized || !ModelRefresh.canExtend(model0, tgtResolver)) {
        refresher.refreshGraph(model0, tgtResolver, target, cancelToken, (model2, isFinish) ->
            finishRefresh(target, consumer, model2, refConsumer, tgtResolver, refresher, isFinish));
        return;
      }

      refresher.refreshIncrementally(model0, target, guard.revision, cancelToken, (model2, isFinish) ->
          finishRefresh(target, consumer, model2, refConsumer, tgtResolver, refresher, isFinish));
    }
    catch (CancelledException ex) {
      // Cancellation is only logged; the finally block still clears busy and releases the gate.
      Path path;
      synchronized (state) {
        path = this.state.getModel().getPath();
      }
      LOG.debug("refresh of " + path + " cancelled");
    }
    catch (GitException e) {
      logRefreshing("failed (" + e.getMessage() + ")", target);
      // Rethrown after logging so callers such as refreshAndResumeFileMonitoring see the failure.
      throw e;
    }
    finally {
      notifyRefreshing(false);
      this.refreshGate.release();
    }
  }

  /**
   * Applies the refreshed model in the GUI context, unless a newer refresh has been requested meanwhile.
   */
  private void finishRefresh(
      @NotNull RevisionSpec target,
      @NotNull Consumer refresher,
      RepositoryModel model,
      @NotNull RefConsumer modelRef,
      RefreshResolver tgtResolver,
      ModelRefresh originator,
      boolean isFinish) {

    logRefreshing(isFinish ? "finished" : "concluded", target);

    // Nothing is applied here. A CallbackBuilder is handed to the consumer in the UI context, and
    // the model changes only when that builder's build is called.
    executionSettings.execute(uiContext ->
      refresher.accept((CallbackBuilder) callback -> {
        UiThread.assertUiThread();

        RepositoryModel realModel = model;
        RefSelection focus;
        RefreshResolver tgtInsiders;

        synchronized (this.state) {
          RevisionSpec currentRequest = state.getTargetRef();
          int revision = target.revision;

          // A newer request since this refresh started drops the result, finished or not.
          if (currentRequest.revision != revision) {
            LOG.debug("Dropping obsolete model refresh R" + revision + " for " + realModel + ", finished=" + isFinish + ", stateModel=" + state.getModel());
            logRefreshing("skipping from GUI", target);
            return;
          }

          RepositoryModel currentModel = state.getState().model;
          RepositoryModel startModel = (RepositoryModel) modelRef.getNonNull();
          // When the live model differs from the start model, provider and CI state are merged in.
          // Because modelRef is then updated, later partial results of the same refresh compare
          // against the last applied model.
          if (currentModel != startModel) {
            LOG.debug("Model has changed since refresh start from " + startModel + " to " + currentModel + " (finished=" + isFinish + ")");

            // Take over the provider and CI states that changed while refreshing.
            realModel = mergeCiState(mergeProviderState(providers.findInfo(realModel.getRepoPaths()), realModel, startModel, currentModel), startModel, currentModel);
          }
          modelRef.set(realModel);

          focus = target.silent ? tgtResolver.getFocusNode() : null;
          tgtInsiders = tgtResolver;

          GuardSnapshot newState = GuardSnapshot.of(realModel, tgtInsiders);
          // A finished result resets the target to a bare spec of the same revision, which clears
          // accumulated paths and flags. A partial result keeps the current request, so pending
          // flags survive and the revision stays current.
          RevisionSpec newTarget = isFinish ? RevisionSpec.forRevision(revision) : currentRequest;
          state.update(newState, newTarget, isFinish ? "finishModelRefresh" : "concludeModelRefresh");
        }

        logRefreshing("setting to GUI", target);

        // Incomplete partial results are already stored in state but are not shown to listeners or
        // the callback.
        boolean skip = !isFinish && isIncomplete(realModel, true);
        if (skip) {
          LOG.debug("Skipping update for refresh R" + target.revision + " for too incomplete model " + realModel);
          return;
        }

        RepoPaths rootCommit = realModel.getRepoPaths();
        // Without RepoPaths, or with a MISSING state, only the callback runs and the worktree
        // status is cleared.
        if (rootCommit != null && rootCommit.getState() != RepoState.MISSING) {
          checkConsistency(realModel);

          OverlapInput logGraph = prepareLogGraph(realModel);
          Set lnodes = focus != null ? focus.getNodes() : Collections.emptySet();
          RepositoryView view = target.notes;
          ObjectId selection = target.selection;

          RefreshScope pos;
          // The position is chosen in order: commit limit reached (empty, plus a message),
          // selection present in the graph, focus nodes, resolved focus, view alone, and otherwise
          // empty.
          if (originator.isCommitLimitReached()) {
            pos = RefreshScope.EMPTY;
            Dialogs.showMessage("stdModelRefreshGraphPerformanceLimitReached", "Reveal", "Revealing the requested commit has failed.", "It is not possible to reveal the requested commit in the current graph, because the graph would grow too large.\n\nIf you really need to load a large number of old commits, you can adjust this limit in the Preferences, section Low-level Properties, using 'log.graph.refresh.commitLimit'.", false, uiContext);
          }
          else if (selection != null && logGraph.findNode(selection) != null) {
            pos = RefreshScope.of(new CommitTarget(selection), view);
          }
          else if (lnodes.size() > 0) {
            pos = RefreshScope.of(lnodes, view);
          }
          else if (focus != null) {
            pos = RefreshScope.of(realModel.resolveNodes(focus), view);
          }
          else if (view != null) {
            pos = RefreshScope.of(Collections.emptySet(), view);
          }
          else {
            pos = RefreshScope.EMPTY;
          }

          LOG.info("new state (target " + target + "): " + tgtInsiders + ", finished=" + isFinish + ", revelation=" + pos);

          // override is true here, unlike the false used by direct reveals.
          notifyRevelationListeners(realModel, pos, true, true);

          // Follow-up policies run only after the final result. The same list serves as both the
          // pending and the sticky list.
          if (target.devOpsMode.isEnabled() && isFinish) {
            List<RefreshPolicy> policies = List.of(
              new ExtendedRefreshPolicy(providers),
              new CiRefreshPolicy(factory, target.devOpsMode == NotifyMode.SILENT));
            applyStateFilters(realModel, policies, policies, 0);
          }

          if (callback != null) {
            callback.accept(realModel, uiContext);
          }

          LaneRef currentBranch = realModel.getCurrentBranch();
          // Passes the current branch's commit count, or null without a branch.
          worktreeManager.updateStatus(rootCommit, currentBranch != null ? Integer.valueOf(currentBranch.getCommitCount()) : null);
          return;
        }

        if (callback != null) {
          callback.accept(realModel, uiContext);
        }
        worktreeManager.clearStatus(realModel.getPath());
      })
    );
  }

  @NotNull ModelRefresh createRefresher(
      @NotNull UiContext uiContext) {

    // A new refresher is built for each refresh run, so its commit-limit flag belongs to that run.
    StatusIgnoreRules ignoredTypes = StatusIgnoreRules.of(new StatusIgnoreRule(IgnoreKind.untrackedMissing));

    // The updater ignores its arguments and only asserts that the graph order setting is not null.
    Updater updater = (logGraph, reposId, action, batch, whenReady) ->
        Assertions.assertNotNull(context.getSettings().getGraphSettings().getType().getOrder());

    ModelRefresh originator = new ModelRefresh(
        ignoredTypes, context.getCommandRunner(), resolver -> GlobalScheduler.getInstance().schedule(resolver),
        context.createGitClient(false, uiContext),
        context.getScheduler(), true, providers,
        true, updater, this.problemReporter, worktreeManager);

    return originator;
  }

  void notifyRevelationListeners(
      RepositoryModel model, @NotNull RefreshScope pos,
      boolean override, boolean cache) {

    for (ChangeListener listener : notFocusCriticalListeners) {
      listener.notifyChanged(model, pos, override, cache);
    }
  }

  private void notifyRefreshing(boolean state) {
    for (RefreshCallback listener : stateListeners) {
      listener.onBusyChanged(state);
    }
  }

  private void notifyProgress(@NotNull String message, boolean now) {
    for (RefreshCallback listener : stateListeners) {
      listener.onMessage(message, now);
    }
  }

  /**
   * Runs the first policy that has work to do; the remaining ones are passed on.
   */
  void applyStateFilters(
      RepositoryModel model,
      List<RefreshPolicy> poststates,  List<RefreshPolicy> stickyPoststates,
      int attempts) {

    // An empty list ends the chain.
    if (poststates.isEmpty()) return;

    List<String> names = poststates.stream().map(
        (RefreshPolicy filter) -> filter.getName()
    ).toList();

    // attempts is not increased here; the limit of 10 applies to whatever count is passed in, for
    // example by RefreshStepTask.
    if (attempts >= 10) {
      LOG.warn("Could not successfully refresh " + names + " within 10 iterations.");
      return;
    }

    RefreshPolicy policy = poststates.getFirst();
    // A view of poststates without its first element. For example, [Extended, Ci] whose first
    // prepare returns null recurses with [Ci] and the same attempts.
    List<RefreshPolicy> remaining = poststates.subList(1, poststates.size());

    RepositoryModel realModel = model;
    Object userData = policy.prepare(realModel, context);

    if (userData == null) { // Nothing to do for this policy; run the remaining ones
      applyStateFilters(realModel, remaining, stickyPoststates, attempts);
      return;
    }

    // The policy's prepared data and both lists go to the deferred runner, which also gets the
    // full current list.
    this.deferredRunner.submit(
      new RefreshStepTask(
        this,
        names,
        attempts,
        policy,
        realModel,
        userData,
        remaining,
        stickyPoststates,
        poststates
      )
    );
  }

  private static OverlapInput prepareLogGraph(@NotNull RepositoryModel model) {
    OverlapInput logGraph = Assertions.assertNotNull(model.getGraph());

    RefreshResolver tgtResolver = Assertions.assertNotNull(model.getBranchFilter());
    RefSelection tgtInsiders = tgtResolver.getFocusNode();

    Set commitIds = tgtInsiders != null ? CommitTarget.toCommitIds(model.resolveNodes(tgtInsiders)) :
        Set.of();
    // A single commit id is passed only when the focus resolves to exactly one commit; for
    // example, two resolved commits pass null.
    RepositoryModel.applyCommitChanges(logGraph, model.getCommits(),
        commitIds.size() == 1 ? (ObjectId) commitIds.iterator().next() : null, true);

    return logGraph;
  }

  /**
   * A model counts as incomplete without RepoPaths, when the branch head or graph root differs
   * from HEAD, or when quire is set and HEAD is missing from a non-empty graph.
   */
  private static boolean isIncomplete(RepositoryModel model, boolean quire) {
    RepoPaths rootCommit = model.getRepoPaths();
    if (rootCommit == null) {
      return true;
    }
    LaneRef expected = model.getCurrentBranch();
    if (expected != null && !Objects.equals(rootCommit.getHeadId(), expected.getRepositoryInfo().getHeadId())) {
      return true;
    }

    OverlapInput logGraph = model.getGraph();
    if (logGraph == null || !Objects.equals(rootCommit.getHeadId(), logGraph.getRoot().getId())) {
      return true;
    }
    ObjectId selection = rootCommit.getHeadId();
    if (quire && selection != null &&
        !logGraph.isEmpty() && logGraph.findNode(selection) == null) {
      // The head commit is not part of the log graph.
      return true;
    }

    return false;
  }

  private static void checkConsistency(RepositoryModel model) {
    // Repeats the head and root checks of isIncomplete as assertions, only when debug flags are
    // on.
    if (!DebugFlags.isDebugEnabled()) {
      return;
    }

    RepoPaths rootCommit = Assertions.assertNotNull(model.getRepoPaths());
    OverlapInput logGraph = Assertions.assertNotNull(model.getGraph());
    Assertions.assertTrue(Objects.equals(rootCommit.getHeadId(), logGraph.getRoot().getId()),
        () -> "root=" + rootCommit.getHeadId() + ";logGraph=" + logGraph.getRoot().getId());
    LaneRef branch = model.getCurrentBranch();
    Assertions.assertTrue(branch == null || Objects.equals(rootCommit.getHeadId(),
        branch.getRepositoryInfo().getHeadId()));
  }

  private static RepositoryModel mergeProviderState(
      @Nullable SnapshotMerger merger,
      @NotNull  RepositoryModel model,
      @NotNull  RepositoryModel currentModel,
      @NotNull  RepositoryModel refreshModel) {

    // mergeWith returns null on diverging changes, in which case the refreshed model is kept
    // unchanged; the same instance means nothing new to apply.
    RepoPullRequestState merged = model.getPullRequestState().mergeWith(merger, currentModel.getPullRequestState(), refreshModel.getPullRequestState());
    if (merged == null) {
      LOG.warn("Diverging change in ProviderState detected; ignoring the latest state: newModel=" + model + ",model=" + currentModel + ",latestModel=" + refreshModel);
      return model;
    }
    if (merged == model.getPullRequestState()) {
      return model;
    }
    LOG.debug("Updating merged ProviderState for " + model + " from " + refreshModel);
    return RepositoryModel.withProvider(model, merged);
  }

  private static RepositoryModel mergeCiState(
      @NotNull RepositoryModel model,
      @NotNull RepositoryModel currentModel,
      @NotNull RepositoryModel refreshModel) {

    // Same rules as the provider merge: null keeps the model, identity means no change, and
    // anything else yields a copy with the merged CI status.
    BranchState merged = BranchState.mergeStates(model.getCiStatus(), currentModel.getCiStatus(), refreshModel.getCiStatus());
    if (merged == null) {
      LOG.warn("Diverging change in CiState detected; ignoring the latest state: newModel=" + model + ",model=" + currentModel + ",latestModel=" + refreshModel);
      return model;
    }
    if (merged == model.getCiStatus()) {
      return model;
    }
    LOG.debug("Updating merged CiState for " + model + " from " + refreshModel);
    return RepositoryModel.withCiStatus(model, merged);
  }

  private static void logRefreshing(@NotNull String message, @NotNull RevisionSpec target) {
    // Returns early so the message string is not built when trace logging is off.
    if (!LOG.isTraceEnabled()) {
      return;
    }
    LOG.trace("refreshing " + target.revision + ": " + message + ": " + target);
  }
}
