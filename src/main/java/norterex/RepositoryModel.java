/*
 * Holds one repository's view state in final fields: paths, snapshot, graph, ref states,
 * comparators, remotes, pull request and CI status. No method changes a field. Each change goes
 * through a static factory that builds a new instance, copies the untouched fields and derives a
 * new version whose parent is the source. create starts an empty model, withRepository attaches a
 * repository, and copyWith and the with* methods fill in later state. reset drops everything
 * except the path, the repository and the layout options.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryModel {
  public static final RefreshResolver DEFAULT = RefreshResolver.create(RefScope.localAndMainBranches, null, null, null);

  @NotNull private final Path path;
  @Nullable private final RepoRoot repository;
  @Nullable private final RepoPaths repoPaths;
  @Nullable private final GraphRefState graphState;
  @Nullable private final RepoSnapshot snapshot;
  @Nullable private final Lane lane;
  /**
   * The same Lookup instance is kept by every copy, including reset; only create makes a new one.
   */
  @NotNull private final Lookup layoutOptions;
  @Nullable private final RefSnapshot refSnapshot;
  @Nullable private final RefTreeView contentState;
  @Nullable private final WorktreeState worktreeState;
  @NotNull private final RefComparator filterOptions;
  @NotNull private final RefComparator displayOptions;
  @NotNull private final RemoteSet remoteSet;
  @NotNull private final RepoPullRequestState pullRequestState;
  @NotNull private final BranchState ciStatus;
  /**
   * Each copy gets a new serial, and its parent serial is that of the model it was copied from.
   */
  @NotNull private final ModelVersion version;
  @NotNull private final ModelOptions modelOptions;

  // Keeps the selection as it is when it already resolves to exactly the given branches.
  public static BranchScopeSnapshot withBranches(@NotNull BranchScopeSnapshot selection, @NotNull Set set, boolean flag, @NotNull RepositoryModel model) {
    // All three conditions must hold: at least one branch is given, nothing is explicitly
    // selected, and the resolved set equals set. An empty set therefore always builds a new
    // selection.
    return set.size() >= 1 && selection.getSelected().isEmpty() && Objects.equals(model.branchesFor(selection), set) ? selection :
        BranchScopeSnapshot.create(selection, set, flag);
  }

  public static Set branchSetOf(@NotNull RepositoryModel model) {
    Lane refState = model.lane;
    // Without a lane, the result is an immutable empty set.
    return refState != null ? refState.getBranches() : Set.of();
  }

  /**
   * Only the path, the options, a new Lookup and a root version are set; every other field is null
   * or an empty default.
   */
  public static RepositoryModel create(@NotNull Path path, @NotNull ModelOptions modelOptions) {
    return new RepositoryModel(path, null, null, null, null, null, new Lookup(), null, null, null, RefComparator.DEFAULT, RefComparator.DEFAULT, RemoteSet.EMPTY, RepoPullRequestState.empty(path), BranchState.EMPTY, ModelVersion.next(), modelOptions);
  }

  public static RepositoryModel withRepository(@NotNull RepositoryModel model, @NotNull RepoRoot repository, @NotNull ModelOptions modelOptions) {
    // repoPaths, graph state and lane become null. The snapshot, ref snapshot, content and
    // worktree states and the option fields carry over.
    return new RepositoryModel(model.path, repository, null, null, model.snapshot, null, model.layoutOptions, model.refSnapshot, model.contentState, model.worktreeState, model.filterOptions, model.displayOptions, model.remoteSet, model.pullRequestState, model.ciStatus, model.version.derive(), modelOptions);
  }

  static RepositoryModel copyWith(@NotNull RepositoryModel model, @Nullable RepoPaths repoPaths, @Nullable Lane refState, @Nullable GraphRefState graphState, @Nullable RepoSnapshot snapshot, @Nullable RefSnapshot nodeState, @Nullable RefComparator filterOptions, @Nullable RemoteSet sortOrder, @Nullable RefTreeView contentState, @Nullable WorktreeState worktreeState, @Nullable RepoPullRequestState provider, @Nullable BranchState ciStatus, ModelOptions modelOptions) {
    // A graph state may only be passed together with a snapshot.
    Asserts.assertTrue(graphState == null || snapshot != null);
    RepoRoot repository = model.repository;
    // repoPaths can only be set on a model that already has a repository, and their keys must
    // match; otherwise ClosedException is thrown or the assertion fails.
    if (repoPaths != null) {
      if (repository == null) {
        throw new ClosedException("repoPaths.2", "model=" + model);
      }
      Asserts.assertTrue(Objects.equals(repoPaths.getKey(), repository.getKey()));
    }
    // With no filterOptions, displayOptions stays null and the old value is kept. With
    // filterOptions and a lane, it follows filterOptions. With filterOptions but no lane, it is
    // DEFAULT.
    RefComparator displayOptions = filterOptions != null ? refState != null ? filterOptions : RefComparator.DEFAULT : null;
    // A null argument keeps the old field, so none of these can clear a field. repoPaths and
    // modelOptions are the exceptions: they are taken as given, null included.
    return new RepositoryModel(model.path, repository, repoPaths, graphState != null ? graphState : model.graphState, snapshot != null ? snapshot : model.snapshot, refState != null ? refState : model.lane, model.layoutOptions, nodeState != null ? nodeState : model.refSnapshot, contentState != null ? contentState : model.contentState, worktreeState != null ? worktreeState : model.worktreeState, filterOptions != null ? filterOptions : model.filterOptions, displayOptions != null ? displayOptions : model.displayOptions, sortOrder != null ? sortOrder : model.remoteSet, provider != null ? provider : model.pullRequestState, ciStatus != null ? ciStatus : model.ciStatus, model.version.derive(), modelOptions);
  }

  static RepositoryModel reset(@NotNull RepositoryModel model, @NotNull ModelOptions modelOptions, @NotNull GitClient client) {
    // Like create, but it keeps the repository, the layout options and the version chain.
    return new RepositoryModel(model.path, model.repository, null, null, null, null, model.layoutOptions, null, null, null, RefComparator.DEFAULT, RefComparator.DEFAULT, RemoteSet.EMPTY, RepoPullRequestState.empty(model.path), BranchState.EMPTY, model.version.derive(), modelOptions);
  }

  static RepositoryModel withRefState(@NotNull RepositoryModel model, @Nullable Lane refState) {
    // Clearing the lane resets displayOptions to DEFAULT, and a non-null lane takes them from
    // filterOptions, matching copyWith's rule.
    RefComparator displayOptions = refState != null ? model.filterOptions : RefComparator.DEFAULT;
    return new RepositoryModel(model.path, model.repository, model.repoPaths, model.graphState, model.snapshot, refState, model.layoutOptions, model.refSnapshot, model.contentState, model.worktreeState, model.filterOptions, displayOptions, model.remoteSet, model.pullRequestState, model.ciStatus, model.version.derive(), model.modelOptions);
  }

  static RepositoryModel withGraphAndNodes(@NotNull RepositoryModel model, @Nullable GraphRefState graphState, @Nullable RefSnapshot nodeState, @NotNull ModelOptions modelOptions) {
    // A null graphState or nodeState keeps the current value, so this method cannot clear either
    // one.
    return new RepositoryModel(model.path, model.repository, model.repoPaths, graphState != null ? graphState : model.graphState, model.snapshot, model.lane, model.layoutOptions, nodeState != null ? nodeState : model.refSnapshot, model.contentState, model.worktreeState, model.filterOptions, model.displayOptions, model.remoteSet, model.pullRequestState, model.ciStatus, model.version.derive(), modelOptions);
  }

  static RepositoryModel withRepoPaths(@NotNull RepositoryModel model, @Nullable RepoPaths repoPaths) {
    // Unlike copyWith, this takes repoPaths without a repository or key check, and null clears
    // them.
    return new RepositoryModel(model.path, model.repository, repoPaths, model.graphState, model.snapshot, model.lane, model.layoutOptions, model.refSnapshot, model.contentState, model.worktreeState, model.filterOptions, model.displayOptions, model.remoteSet, model.pullRequestState, model.ciStatus, model.version.derive(), model.modelOptions);
  }

  static RepositoryModel withProvider(@NotNull RepositoryModel model, @NotNull RepoPullRequestState provider) {
    return new RepositoryModel(model.path, model.repository, model.repoPaths, model.graphState, model.snapshot, model.lane, model.layoutOptions, model.refSnapshot, model.contentState, model.worktreeState, model.filterOptions, model.displayOptions, model.remoteSet, provider, model.ciStatus, model.version.derive(), model.modelOptions);
  }

  static RepositoryModel withCiStatus(@NotNull RepositoryModel model, @NotNull BranchState ciStatus) {
    return new RepositoryModel(model.path, model.repository, model.repoPaths, model.graphState, model.snapshot, model.lane, model.layoutOptions, model.refSnapshot, model.contentState, model.worktreeState, model.filterOptions, model.displayOptions, model.remoteSet, model.pullRequestState, ciStatus, model.version.derive(), model.modelOptions);
  }

  /**
   * Makes two passes over the pull requests. The first decides whether target is a PR commit among
   * the graph's targets whose first parent is the head; if so, it goes into the HEAD marker given
   * to apply. The second pass attaches each PR to its commit's graph node.
   */
  static void applyCommitChanges(OverlapInput graph, @NotNull PullRequestListState state, @Nullable ObjectId target, boolean force) {
    // Stays null unless the check below succeeds, and the marker then carries no commit.
    ObjectId id2 = null;
    for (GitHubPullRequest pr : (List<GitHubPullRequest>) state.getItems()) {
      PullRequestSummary summary = pr.getSummary();
      if (summary == null) {
        continue;
      }
      ObjectId commitId = summary.getCommit();
      if (graph.getTargets().getIds().contains(commitId)) {
        if (Objects.equals(target, commitId)) {
          // only taken when the commit's first parent is the current head
          List parents = summary.getParentInfo().getParents();
          ObjectId headId = graph.getHead().getId();
          // A parentless commit never qualifies, and the size check keeps getFirst off an empty
          // list.
          if (parents.size() >= 1 && Objects.equals(parents.getFirst(), headId)) {
            id2 = commitId;
          }
        }
      }
    }
    HeadMarker marker = new HeadMarker(MarkerKind.HEAD, HeadMarker.none(), id2);
    // Ref info is attached only after apply, so the nodes found below are those of the graph as
    // apply left it.
    graph.apply(Grouping.create(), marker, force, UpdateOptions.DEFAULT);
    for (GitHubPullRequest pr : (List<GitHubPullRequest>) state.getItems()) {
      PullRequestSummary summary = pr.getSummary();
      if (summary == null) {
        continue;
      }
      CommitChange node = graph.findNode(summary.getCommit());
      // A PR whose commit is not in the graph is skipped.
      if (node == null) {
        continue;
      }
      node.setRefInfo(new RefInfoContainer(pr));
    }
  }

  private RepositoryModel(@NotNull Path path, @Nullable RepoRoot repository, @Nullable RepoPaths repoPaths, @Nullable GraphRefState graphHolder, @Nullable RepoSnapshot snapshot, @Nullable Lane lane, @NotNull Lookup lookup, @Nullable RefSnapshot refSnapshot, @Nullable RefTreeView contentState, @Nullable WorktreeState worktreeState, @NotNull RefComparator filterOptions, @NotNull RefComparator displayOptions, @NotNull RemoteSet remoteSet, @NotNull RepoPullRequestState pullRequestState, @NotNull BranchState ciStatus, @NotNull ModelVersion version, @NotNull ModelOptions modelOptions) {
    this.path = path;
    this.repository = repository;
    this.repoPaths = repoPaths;
    this.graphState = graphHolder;
    this.snapshot = snapshot;
    this.lane = lane;
    this.layoutOptions = lookup;
    this.refSnapshot = refSnapshot;
    this.contentState = contentState;
    this.worktreeState = worktreeState;
    this.filterOptions = filterOptions;
    this.displayOptions = displayOptions;
    this.remoteSet = remoteSet;
    this.pullRequestState = pullRequestState;
    this.ciStatus = ciStatus;
    this.version = version;
    this.modelOptions = modelOptions;
  }

  @Override
  public String toString() {
    ObjectId headId = this.snapshot != null ? this.snapshot.refDatabase.getHeadId() : null;
    OverlapInput graph = this.graphState != null ? this.graphState.getLocalRefs().ref : null;
    // The graph shows as <null> without graph state, <layouted> once layouted, else
    // <uninitialized>; for example, a model with no snapshot shows HEAD=<null>.
    return this.path + DebugFlags.nameOf(this) + "(version=" + this.version + ";HEAD=" + (headId != null ? ObjectIdFactory.abbreviate(headId) : "<null>") + ";provider=" + this.pullRequestState.describe() + ";ci=" + this.ciStatus.describe() + ";graph=" + (graph != null ? graph.isLayouted() ? "<layouted>" : "<uninitialized>" : "<null>");
  }

  @NotNull
  public Path getPath() {
    return this.path;
  }

  @Nullable
  public RepoRoot getRepository() {
    return this.repository;
  }

  /** The monitor of the repository's root; null while no repository is open. */
  @Nullable
  public FileMonitor getFileMonitor() {
    return this.repository != null ? new FileMonitor(this.path) : null;
  }

  @Nullable
  public RepoPaths getRepoPaths() {
    return this.repoPaths;
  }

  @Nullable
  public OverlapInput getGraph() {
    return this.graphState != null ? this.graphState.getLocalRefs().ref : null;
  }

  @Nullable
  public Lane getRefState() {
    return this.lane;
  }

  @Nullable
  public RefSnapshot getRefSnapshot() {
    return this.refSnapshot;
  }

  @Nullable
  public CommitNetBuilder getSnapshotStore() {
    // Yields the snapshot's commit net builder, or null without a snapshot.
    return this.snapshot != null ? this.snapshot.repoStore : null;
  }

  @Nullable
  public RefTreeView getContentState() {
    return this.contentState;
  }

  @Nullable
  public WorktreeState getWorktreeState() {
    return this.worktreeState;
  }

  @NotNull
  public RefComparator getFilterOptions() {
    return this.filterOptions;
  }

  @NotNull
  public RefComparator getDisplayOptions() {
    return this.displayOptions;
  }

  @NotNull
  public RemoteSet getSortOrder() {
    return this.remoteSet;
  }

  @NotNull
  public PullRequestListState getCommits() {
    // Until the pull request state has loaded or failed, callers get PullRequestListState.DEFAULT
    // instead.
    if (this.pullRequestState.isLoaded() || this.pullRequestState.hasError()) {
      return this.pullRequestState;
    }
    return PullRequestListState.DEFAULT;
  }

  @NotNull
  RepoPullRequestState getPullRequestState() {
    return this.pullRequestState;
  }

  @NotNull
  public BranchState getCiStatus() {
    return this.ciStatus;
  }

  @NotNull
  public Set getHiddenBranches() {
    // Without graph state, this is an immutable empty set.
    return this.graphState != null ? this.graphState.getIgnoredRefs() : Collections.emptySet();
  }

  @NotNull
  public Set branchesFor(@NotNull BranchScopeSnapshot selection) {
    // Without a snapshot there is nothing to resolve against, so the result is empty.
    return this.snapshot != null ? selection.branchesFor(this.snapshot) : Collections.emptySet();
  }

  /** The commits the branches of the ref selection point to. */
  @NotNull
  public Set<CommitTarget> branchesFor(@NotNull RefSelection selection) {
    return resolveNodes(selection);
  }

  @Nullable
  public RefreshResolver getBranchFilter() {
    // Null until a graph state exists.
    return this.graphState != null ? this.graphState.getRepo() : null;
  }

  @NotNull
  public ModelOptions getModelOptions() {
    return this.modelOptions;
  }

  /** The root to monitor, once the repository is known. */
  @Nullable
  public RepositoryRoot getRoot() {
    return this.repository != null ? new RepositoryRoot(this.path, ContextRef.ROOT, null) : null;
  }

  @Nullable
  public LaneRef getCurrentBranch() {
    // With no repoPaths or no current branch, no LaneRef is produced.
    final Branch branch = this.repoPaths != null ? this.repoPaths.getCurrentBranch() : null;
    if (branch == null) {
      return null;
    }
    final OverlapInput graph = getGraph();
    // The commit count is 0 while no graph exists; only repoPaths is passed on, not the branch
    // itself.
    return new LaneRef(this.repoPaths, graph != null ? graph.getCommitCount() : 0);
  }

  /** Whether the refs and the working tree status have been read for the current repository state. */
  public boolean isStatusCurrent() {
    return this.repoPaths != null && this.refSnapshot != null && this.worktreeState != null;
  }

  /** The commits the selected refs point to. */
  @NotNull
  public Set<CommitTarget> resolveNodes(@NotNull RefSelection selection) {
    final Set<CommitTarget> nodes = new HashSet<>();
    // An ObjectId is taken as is, a RefData gives its commit, and a Branch is resolved through
    // refSnapshot. Other kinds and refs without a commit add nothing.
    for (Object node : selection.getNodes()) {
      RefData data = node instanceof RefData ? (RefData) node : null;
      // A Branch is resolvable only once refSnapshot is set; before that it is skipped.
      if (node instanceof Branch && this.refSnapshot != null) {
        data = this.refSnapshot.getRefState((Branch) node);
      }
      if (node instanceof ObjectId) {
        nodes.add(new CommitTarget((ObjectId) node));
      } else if (data != null && data.getCommit() != null) {
        nodes.add(new CommitTarget(data.getCommit().getId()));
      }
    }
    // A new mutable set is returned on each call.
    return nodes;
  }

  /** The commits of the graph that are shown, i.e. not hidden. */
  @NotNull
  public Set<ObjectId> getDisplayedCommits() {
    final OverlapInput graph = getGraph();
    final Set<ObjectId> ids = new HashSet<>();
    if (graph != null) {
      // Hidden nodes are left out, and with no graph the set is empty.
      for (CommitChange node : graph.getNodes()) {
        if (!node.isHidden()) {
          ids.add(node.getId());
        }
      }
    }
    return ids;
  }

  /** The loaded state the views work on, null while the graph is not loaded. */
  @Nullable
  public CleanSelection getCleanSelection() {
    final OverlapInput graph = getGraph();
    // The method reference is bound to this graph, so each use calls its getRepository afresh.
    return graph != null && graph.isLoaded() ? graph::getRepository : null;
  }

  @NotNull
  public Set<CommitTarget> resolve(@NotNull SelectionRequest request) {
    return resolveNodes(request.getRefSelection());
  }

  public boolean isReady() {
    // False before the first graph state is set, whatever refs exist elsewhere.
    return this.graphState != null && this.graphState.hasRefs();
  }

  @Nullable
  GraphRefState getGraphHolder() {
    return this.graphState;
  }

  @Nullable
  RepoSnapshot getSnapshot() {
    return this.snapshot;
  }

  @NotNull
  Lookup getLayoutOptions() {
    return this.layoutOptions;
  }
}
