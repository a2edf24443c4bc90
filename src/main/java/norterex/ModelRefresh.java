package norterex;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Refreshes the model of a repository from its refs, graph and working tree.
 */
public class ModelRefresh {
  static final Logger LOG = LoggerFactory.getLogger("norterex.std.model.refresh");

  /** How many commits a graph loads at first. */
  private static final int INITIAL_COMMITS = 1000;

  @NotNull private final StatusIgnoreRules ignoredTypes;
  @NotNull private final RepositoryReader reader;
  @NotNull private final Updater updater;
  @NotNull private final RepositoryProblemReporter problemReporter;
  @NotNull private final GitClient gitClient;
  private final boolean readStatus;
  @NotNull private final ProviderRegistry providers;
  private final boolean readProviders;
  /**
   * Read once, when the instance is made. A later change of the property only affects new
   * instances.
   */
  private final int commitLimit = new RefreshCommitLimitProp().getValue();
  /**
   * Volatile, because buildGraph writes it during a refresh and isCommitLimitReached may read it
   * from another thread.
   */
  private volatile boolean commitLimitReached;

  public ModelRefresh(@NotNull StatusIgnoreRules ignoredTypes, @NotNull RepositoryReader reader, @NotNull Consumer<Runnable> backgroundScheduler,
                      @NotNull GitClient gitClient, @NotNull Executor executor, boolean readStatus, @NotNull ProviderRegistry providers,
                      boolean readProviders, @NotNull Updater updater, @NotNull RepositoryProblemReporter problemReporter,
                      @NotNull WorktreeManager worktrees) {
    this.ignoredTypes = ignoredTypes;
    this.reader = reader;
    this.updater = updater;
    this.problemReporter = problemReporter;
    this.gitClient = gitClient;
    this.readStatus = readStatus;
    this.providers = providers;
    this.readProviders = readProviders;
  }

  /**
   * Reads the repository again and rebuilds the graph, for the given refs or (null) for those the model shows;
   * changes of the working tree that the ignore rules leave out cause no refresh.
   */
  public void refresh(@NotNull RepositoryModel model, @Nullable RefreshResolver resolver, @NotNull ModelOptions options, boolean uninitialized,
                      @NotNull Collection<?> changes, @NotNull CancelToken cancelToken, @NotNull StateListener listener) throws GitException {
    // Skips the reload only when the model was loaded before, no refs were asked for, there is at
    // least one change, and every change is ignored. An empty list of changes still reloads. The
    // listener then gets the unchanged model.
    if (!uninitialized && resolver == null && !changes.isEmpty() && changes.stream().allMatch(change -> isIgnored(model, change))) {
      LOG.debug("Ignoring changes " + changes + " of " + model);
      listener.accept(model, true);
      return;
    }
    load(model, resolver != null ? resolver : model.getBranchFilter(), options, 0, cancelToken, listener);
  }

  public void refresh(@NotNull RepositoryModel model, @Nullable RefreshResolver resolver, @NotNull ModelOptions options,
                      @NotNull CancelToken cancelToken, @NotNull StateListener listener) throws GitException {
    refreshGraph(model, resolver, options, cancelToken, listener);
  }

  /** Rebuilds the graph for other refs. */
  public void refreshGraph(@NotNull RepositoryModel model, @Nullable RefreshResolver resolver, @NotNull ModelOptions options,
                           @NotNull CancelToken cancelToken, @NotNull StateListener listener) throws GitException {
    load(model, resolver, options, 0, cancelToken, listener);
  }

  /** Extends the graph by the given number of older commits. */
  public void refreshIncrementally(@NotNull RepositoryModel model, @NotNull ModelOptions options, int extraCommits,
                                   @NotNull CancelToken cancelToken, @NotNull StateListener listener) throws GitException {
    load(model, model.getBranchFilter(), options, extraCommits, cancelToken, listener);
  }

  /** Whether the last graph stopped at the configured commit limit while older commits were left. */
  public boolean isCommitLimitReached() {
    return commitLimitReached;
  }

  private boolean isIgnored(@NotNull RepositoryModel model, @NotNull Object change) {
    // Ignored only when the untrackedMissing rule is on, the change is an untracked file, and that
    // file no longer exists on disk.
    return change instanceof PathChange pathChange && ignoredTypes.ignores(IgnoreKind.untrackedMissing)
        && pathChange.getKind() == ChangeKind.UNTRACKED && !Files.exists(FilePath.resolveIn(model.getPath(), pathChange.getPath()));
  }

  private void load(@NotNull RepositoryModel model, @Nullable RefreshResolver resolver, @NotNull ModelOptions options, int extraCommits,
                    @NotNull CancelToken cancelToken, @NotNull StateListener listener) throws GitException {
    final PooledRepository repository = reader.open(model.getPath());
    // The repository is closed even when loading fails or is cancelled.
    try {
      load(model, repository, resolver, options, extraCommits, cancelToken, listener);
    }
    finally {
      repository.close();
    }
  }

  private void load(@NotNull RepositoryModel model, @NotNull PooledRepository repository, @Nullable RefreshResolver resolver, @NotNull ModelOptions options,
                    int extraCommits, @NotNull CancelToken cancelToken, @NotNull StateListener listener) throws GitException {
    final RefreshResolver refs = resolver != null ? resolver : RepositoryModel.DEFAULT;
    final RepoRoot root = model::getPath;
    // A model without a repository first gets one for the root, so that the copy made at the end
    // has it.
    final RepositoryModel base = model.getRepository() != null ? model : RepositoryModel.withRepository(model, root, options);
    final LoadedModel repoPaths = LoadedModel.read(model.getPath(), repository, null);
    // Cancellation is checked between the expensive steps. A cancelled refresh throws
    // CancelledException and the listener is not called.
    checkCancelled(cancelToken);
    // A broken configuration is only reported; loading goes on.
    if (repoPaths.getConfigException() != null) {
      problemReporter.reportConfigProblem(model.getPath(), repoPaths.getDirectory(), FilePath.ROOT);
    }

    final RepoSnapshot snapshot = RepoSnapshot.create(repoPaths, refs, repository.getRepository(), NodeCacheProvider.getInstance(), null, updater);
    final RefSnapshot refSnapshot = RefSnapshot.create(repoPaths, snapshot, repository.getRepository());
    final AbstractStateProvider hosting = readProviders ? providers.findInfo(repoPaths) : null;
    // Three cases. When a provider is found, its pull request state is applied. When providers are
    // read but none matches, the state is empty. When providers are not read, the state is null,
    // and the base model's state is used instead.
    final RepoPullRequestState provider = hosting != null ? hosting.applyState(base.getPullRequestState().withSelection(refSnapshot), true,
        BasePullRequestModel.loadPullRequests(NoteRefs.collect(repository.getRepository(), false), repository.getRepository()))
        // without a provider (none or several accounts match) the pull requests listed against the former refs go
        : readProviders ? RepoPullRequestState.empty(repoPaths.getPath()) : null;
    checkCancelled(cancelToken);

    final OverlapInput previous = model.getGraph();
    // The graph never shrinks and starts at 1000 commits. For example, 1500 loaded nodes and 200
    // extra commits ask for 1700. The limit passed to buildGraph is capped at commitLimit, while
    // the RefRules get the uncapped size.
    final int size = Math.max(INITIAL_COMMITS, previous != null ? previous.getNodeCount() : 0) + extraCommits;
    final Set<Branch> roots = refs.resolvePaths(repoPaths, refSnapshot, base.getFilterOptions(), provider != null ? provider : base.getPullRequestState());
    final OverlapInput graph = buildGraph(repoPaths, repository, roots, Math.min(size, commitLimit), cancelToken);
    final RefWithRules graphRefs = new RefWithRules(graph, new RefRules(Set.of(), Set.of(), Set.of(), Set.of(), size));
    final GraphRefState graphState = new GraphRefState(refs, graphRefs, graphRefs, graphRefs, reader.createRefFilter(), null, snapshot, Set.of());

    final RemoteSet sortOrder = RemoteSet.forRepository(refSnapshot, base.getDisplayOptions());
    List<WorkingTreeFile> files = List.of();
    if (readStatus) {
      // The --no-optional-locks option keeps git status from taking optional locks, so it does not
      // conflict with git commands running at the same time.
      files = OpenRepositoryTab.parseStatus(String.join("\n", GitOutput.lines(gitClient, model.getPath(), "--no-optional-locks", "status", "--porcelain", "-z")), repoPaths);
      // git submodule status without paths fails on a nested repository in the index that .gitmodules does not name
      final List<String> submodules = new ArrayList<>(List.of("submodule", "status", "--"));
      repoPaths.getSubmodules().getEntries().stream().filter(Submodule::isInIndex).forEach(submodule -> submodules.add(submodule.getPath().getPathString()));
      if (!repoPaths.getSubmodules().getEntries().isEmpty()) {
        // A size above 3 means at least one submodule path follows the "--". Otherwise empty
        // output is passed, so git submodule status is never run without paths.
        OpenRepositoryTab.addSubmodules(files, submodules.size() > 3 ? String.join("\n", GitOutput.lines(gitClient, model.getPath(), "--no-optional-locks", submodules.toArray(String[]::new))) : "", repoPaths);
      }
    }
    // Declared submodules are the status entries with an entry type. Initialized ones also have a
    // state, and the modified ones are a subset of those.
    final Set<RepoEntry> declared = files.stream().filter(file -> file.getEntryType() != null).<RepoEntry>map(file -> new SubmoduleEntry(repoPaths, file)).collect(Collectors.toSet());
    final Set<RepoEntry> initialized = declared.stream().filter(entry -> entry.getState() != null).collect(Collectors.toSet());
    final Lane lane = new Lane(new ActionSettingsHolder.Node(model.getPath(), repoPaths), initialized.stream().filter(entry -> entry.getState().isModified()).collect(Collectors.toSet()),
        declared, initialized);
    lane.setFiles(files);
    // The reflog is only read when the graph has commits. An empty graph gives an empty reflog
    // state.
    final WorktreeState reflog = WorktreeState.parse(graph.getNodeCount() > 0 ? GitOutput.lines(gitClient, model.getPath(), "reflog", "--date=unix", "--format=%H%x09%gd%x09%gs", "HEAD") : List.of());
    final RefTreeView miniLog = RefTreeView.buildTree(repoPaths, snapshot, base.getFilterOptions(), repository.getRepository());
    final RepositoryModel result = RepositoryModel.copyWith(base, repoPaths, lane, graphState, snapshot, refSnapshot, null, sortOrder, miniLog, reflog, provider, null, options);
    LOG.debug("Refreshed " + result + " with " + graph.getNodeCount() + " commits");
    listener.accept(result, true);
  }

  /** Reads the commits reachable from the given refs, newest first, up to the limit. */
  @NotNull
  private OverlapInput buildGraph(@NotNull Model model, @NotNull PooledRepository repository, @NotNull Set<Branch> refs, int limit,
                                  @NotNull CancelToken cancelToken) throws GitException {
    final RepoRefState refState = model.getRefState();
    // Newest commit time first. Commits with equal times come out in no fixed order.
    final PriorityQueue<CommitInfo4> queue = new PriorityQueue<>(Comparator.comparingLong(CommitInfo4::getCommitTime).reversed());
    final Set<ObjectId> seen = new HashSet<>();
    for (Branch ref : refs) {
      // HEAD is resolved through the head id. Refs that resolve to nothing are left out.
      final ObjectId id = ref.equals(Branch.HEAD) ? refState.getHeadId() : refState.getRefDatabase().getObjectId(ref);
      if (id != null) {
        enqueue(repository, id, seen, queue);
      }
    }

    final List<CommitChange> nodes = new ArrayList<>();
    final Map<ObjectId, CommitChange> byId = new HashMap<>();
    final List<CommitInfo4> commits = new ArrayList<>();
    final NoteFinder noteFinder = NoteMatches.collect(repository.getRepository(), refState.getRefDatabase(), model.getNotes(), NoteMatches.showInvisibleNotes.getValue());
    final Consumer<CommitChange> refLoader = refLoader(refState);
    // Stops at the limit. Commits still queued then mean the graph is incomplete.
    while (!queue.isEmpty() && commits.size() < limit) {
      checkCancelled(cancelToken);
      final CommitInfo4 commit = queue.poll();
      commits.add(commit);
      for (ObjectId parent : commit.getParentIds()) {
        enqueue(repository, parent, seen, queue);
      }
    }
    // Nodes are created children first, so a node's index equals its position in nodes.
    for (CommitInfo4 commit : childrenFirst(commits)) {
      final CommitChange node = new CommitChange(commit.getId(), nodes.size());
      node.setCommitInfo(commit);
      node.setNotes(noteFinder.findNotes(commit.getId()));
      refLoader.accept(node);
      nodes.add(node);
      byId.put(commit.getId(), node);
    }
    for (CommitInfo4 commit : commits) {
      for (ObjectId parent : commit.getParentIds()) {
        final CommitChange parentNode = byId.get(parent);
        // Parents that were not loaded (beyond the limit, or missing) get no link.
        if (parentNode != null) {
          byId.get(commit.getId()).addParent(parentNode);
        }
      }
    }
    final List<ObjectId> lanes = new ArrayList<>();
    for (CommitChange node : nodes) {
      CommitGraphEngine.layout(node, lanes);
    }
    // the commits reachable from a remote branch are pushed
    final List<CommitChange> pushed = new ArrayList<>();
    // Only remote refs whose commit was loaded start the walk.
    for (Branch ref : (Set<Branch>) refState.getRefNames()) {
      final CommitChange node = ref.isRemote() ? byId.get(refState.getRefDatabase().getObjectId(ref)) : null;
      if (node != null) {
        pushed.add(node);
      }
    }
    while (!pushed.isEmpty()) {
      final CommitChange node = pushed.removeLast();
      // A node that is already marked pushed is not expanded again, so each node is visited once.
      if (node.getPushState() != PushState.pushed) {
        node.setPushState(PushState.pushed);
        pushed.addAll(node.getParents());
      }
    }
    final boolean complete = queue.isEmpty();
    // The flag is set only when the cap was commitLimit itself. For example, with a commitLimit of
    // 5000 and a limit of 1000, an incomplete graph does not set it.
    commitLimitReached = !complete && limit >= commitLimit;
    return new LoadedCommitGraph(model, null, nodes, refState.getHeadId(), complete, true);
  }

  /** Gives each node the branches and tags at its commit (an annotated tag at the commit it points to), and HEAD when detached. */
  @NotNull
  static Consumer<CommitChange> refLoader(@NotNull RepoRefState refState) {
    final NoteRefs refs = refState.getRefDatabase();
    final Map<Branch, ObjectId> branchIds = new HashMap<>();
    final Database<ObjectId, Branch> branchMap = Database.create();
    refs.branchIds().forEach((ref, id) -> {
      // Note refs and hidden refs get no place in the graph.
      if (!ref.isNote() && !ref.isHidden()) {
        final NoteKey tag = refs.noteKeys().get(ref);
        branchIds.put(ref, id);
        // An annotated tag is shown at the commit it points to, while branchIds keeps the ref's
        // own id.
        branchMap.add(tag != null ? tag.getTargetId() : id, ref);
      }
    });
    final ObjectId headId = refState.getHeadId();
    // HEAD is added whenever it has an id, whether or not it is detached.
    if (headId != null) {
      branchIds.put(Branch.HEAD, headId);
      branchMap.add(headId, Branch.HEAD);
    }
    // The maps are built once and shared by every node the consumer loads.
    return node -> GraphBuilder.loadCommit(node, branchMap, branchIds, refs.noteKeys(), refs.headBranch(), refState, null, null);
  }

  /** The commits in the order read, except that each comes after all its children among them (as git's --date-order). */
  @NotNull
  private static List<CommitInfo4> childrenFirst(@NotNull List<CommitInfo4> commits) {
    final Map<ObjectId, Integer> indexes = new HashMap<>();
    final Map<ObjectId, Integer> childCounts = new HashMap<>();
    for (CommitInfo4 commit : commits) {
      indexes.put(commit.getId(), indexes.size());
      // Children are counted for every parent, including parents not in the list. Those are never
      // emitted, because only indexes of listed commits enter the queue.
      commit.getParentIds().forEach(parent -> childCounts.merge(parent, 1, Integer::sum));
    }
    // A min-heap of read positions, so among the commits whose children are all placed, the
    // earliest read comes first.
    final PriorityQueue<Integer> ready = new PriorityQueue<>();
    for (int i = 0; i < commits.size(); i++) {
      if (!childCounts.containsKey(commits.get(i).getId())) {
        ready.add(i);
      }
    }
    final List<CommitInfo4> result = new ArrayList<>(commits.size());
    while (!ready.isEmpty()) {
      final CommitInfo4 commit = commits.get(ready.poll());
      result.add(commit);
      for (ObjectId parent : commit.getParentIds()) {
        final Integer index = indexes.get(parent);
        // For example, with the read order [P, C] where C is a child of P, only C is ready at
        // first. C is emitted, and then P.
        if (index != null && childCounts.merge(parent, -1, Integer::sum) == 0) {
          ready.add(index);
        }
      }
    }
    return result;
  }

  private static void enqueue(@NotNull PooledRepository repository, @NotNull ObjectId id, @NotNull Set<ObjectId> seen,
                              @NotNull PriorityQueue<CommitInfo4> queue) {
    // Each id is read at most once across all refs and parents.
    if (!seen.add(id)) {
      return;
    }
    try {
      final CommitInfo4 commit = repository.readCommit(id);
      // an annotated tag stands for the commit it points to, which is read once
      if (commit.getId().equals(id) || seen.add(commit.getId())) {
        queue.add(commit);
      }
    }
    catch (MissingObjectException e) {
      LOG.warn("Missing commit " + id + ": " + e.getMessage());
    }
  }

  private static void checkCancelled(@NotNull CancelToken cancelToken) throws CancelledException {
    if (cancelToken.isCancelled()) {
      throw new CancelledException();
    }
  }

  /**
   * Reads the refs of the repository, resolved to the objects they point to.
   */
  @NotNull
  public static RepoRefState readRefs(@NotNull Repository2 repository) throws GitException {
    return RepoRefState.read(repository, true);
  }

  /** Whether the model has read its repository and loaded a graph. */
  public static boolean isInitialized(@NotNull RepositoryModel model, @NotNull RefreshResolver resolver) {
    return model.getRepoPaths() != null && model.getGraph() != null && model.getBranchFilter() != null;
  }

  /** Whether the model's graph was built from the refs the resolver asks for, so that it can be extended in place. */
  public static boolean canExtend(@NotNull RepositoryModel model, @NotNull RefreshResolver resolver) {
    return model.getGraph() != null && RefreshResolver.matches(model.getBranchFilter(), resolver);
  }

  @NotNull
  public static RepoRefState load(@NotNull Repository2 repository) throws GitException {
    return readRefs(repository);
  }

  @NotNull
  public static RepoRefState of(@NotNull Repository2 repository) throws GitException {
    return readRefs(repository);
  }
}
