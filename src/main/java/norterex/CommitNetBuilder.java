/*
 * Builds and caches derived commit-graph data for one repository: reachability, ahead/behind
 * divergence for local branches, walks between HEAD and two flow refs, subtree coverage, and the
 * results computed from them (per-branch info, head state, flow state, a walk result and a prefix
 * map). On the UI thread, updateInternal loads the node cache through loadNet. It then decides
 * whether everything must be reset, by comparing the cache instance and its sequence number with
 * those recorded at the last build. Next it refreshes subtree roots, reloading the node cache if a
 * new root is missing from the graph. Inside the graph lock it feeds the caches, walks the pending
 * refs, derives the results and finally hands off to the Updater. Readers go through runWithNet,
 * which rejects a net whose cache or signature no longer matches the recorded build; public entry
 * points synchronize on the builder.
 */
package norterex;

import com.miratra.q.core.prop.BooleanSettingsProvider;
import com.miratra.q.core.prop.SettingsProvider;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitNetBuilder {
  private static final Logger log = LoggerFactory.getLogger("norterex.commitnet");
  private static final Logger statisticsLog = LoggerFactory.getLogger("norterex.statistics.commitnet");

  /**
   * Read by isEnabled, and its value is passed to splitRefs as checkMirrors, so mirror remote refs
   * are left out of the included set only while it is on.
   */
  private static final BooleanSettingsProvider enabledProp =
    new EnabledProp();

  /**
   * Caps path length both in buildWalk's first-parent walk from the head commit and in extendWalk,
   * where appending stops once the path reaches this size.
   */
  public static final SettingsProvider walkLimitProp = new MaxDepthProp();

  /**
   * Number of first-parent steps extendWalk appends to a walk path; a value of 0 turns extension
   * off entirely.
   */
  private static final SettingsProvider subtreeDepthProp =
    new SubtreeDepthProp();

  @NotNull
  private final Updater updater;
  /**
   * Passed to buildWalk as walkFromHead, which allows the bounded first-parent walk from the head
   * commit when neither the branch walk nor the head walk applies.
   */
  private final boolean reuseCache;
  /**
   * Refs whose commits the net walk must cover; they accumulate across updates and are only
   * emptied by reset, after which a rebuild refills them with the current start refs.
   */
  private final Set pendingRefs = new HashSet();
  /**
   * Analysis per local branch, keyed by ref; collectBranchHeads keeps an existing entry when the
   * new analysis equals it, and buildRefNodeInfos attaches a fresh RefNodeInfo to every entry.
   */
  final Map<Branch, RefAnalysis> nodeInfos = new HashMap<>();
  /**
   * Running counters; updateInternal snapshots them before an update and reports the difference
   * afterwards.
   */
  final Counters stats = new Counters();
  /**
   * Set at the start of each updateInternal; stays null until the first update, which is what
   * hasNet reports.
   */
  CacheWalker currentNet;
  ReachabilityCache reachability;
  DivergenceCache divergence;
  WalkCache headWalk;
  WalkCache flowBranchWalk;
  WalkCache flowMainWalk;
  RepoRefState refState = RepoRefState.createEmpty();
  CommitQuery currentHead;
  Set extraRefs = Collections.emptySet();
  SubtreeWalkCache subtrees;
  Map prefixCaches = new HashMap();
  HeadStateInfo headState = new HeadStateInfo(null, null, null, null, null);
  SearchOptions flowState = new SearchOptions(null, null, null);
  WalkResult walkResult = WalkResult.EMPTY;
  /**
   * Node cache instance and sequence number the current derived state was built from; both stay
   * null until the first successful build, and a null signature means there is nothing to rebuild
   * or to check against.
   */
  private Object builtForNet;
  private BigInteger builtForSignature;
  /**
   * While true, a different node cache instance or sequence number counts as a change, both when
   * deciding to rebuild and in checkNetMatches.
   */
  private boolean strictCheck = true;

  public static boolean isEnabled() {
    return enabledProp.getValue();
  }

  /**
   * The progress text is set only when the net's key reports itself valid; the loading work itself
   * is delegated entirely to the net's update.
   */
  public static UpdateResult loadNet(@NotNull CacheWalker net,
                                     @NotNull Collection refs,
                                     @NotNull Changes changes,
                                     @NotNull BooleanFlag updateFlag,
                                     @NotNull ProcessingListener listener,
                                     @NotNull ProgressReporter progress) throws GitException
  {
    if (net.getKey().isValid()) {
      progress.setText(Translations.get("Initializing Log-Cache"));
    }

    return net.update(refs, changes, updateFlag, listener);
  }

  public CommitNetBuilder(@NotNull Updater updater) {
    this(updater, true);
  }

  public CommitNetBuilder(@NotNull Updater updater, boolean reuseCache) {
    this(updater, reuseCache, 1000);
  }

  /**
   * Each cache is sized with capacity (1000 from the public constructors). reset must run here
   * because it gives currentHead its first non-null value, which newNet and updateInternal compare
   * against with equals.
   */
  CommitNetBuilder(@NotNull Updater updater, boolean reuseCache, int capacity) {
    this.updater = updater;
    this.reuseCache = reuseCache;
    this.reachability = ReachabilityCache.create(capacity);
    this.divergence = DivergenceCache.create(capacity);
    this.headWalk = WalkCache.create(capacity);
    this.flowBranchWalk = WalkCache.create(capacity);
    this.flowMainWalk = WalkCache.create(capacity);
    this.subtrees = SubtreeWalkCache.create(capacity);

    reset();
  }

  public synchronized boolean hasNet() {
    return currentNet != null;
  }

  /**
   * currentNet must already have been set by an update. The visitor runs inside the net's graph
   * access, and the result travels through a holder because the lambda cannot assign a local. If
   * the net no longer matches the recorded build, CommitNetStaleException is thrown before the
   * visitor runs.
   */
  public synchronized Object runWithNet(@NotNull AncestorVisitor visitor) throws GitException {
    UiThread.checkThread();
    var result = new RefConsumer();
    currentNet.withGraph(graph -> {
      checkNetMatches(graph);
      result.set(visitor.run(new CommitNetWalkState(this, graph, currentNet, currentHead)));
    });
    return result.get();
  }

  public Object withView(@NotNull AncestorVisitor visitor) throws GitException {
    return runWithNet(visitor);
  }

  @SuppressWarnings("unchecked")
  public <T> T read(@NotNull AncestorVisitor visitor) throws GitException {
    return (T) runWithNet(visitor);
  }

  /**
   * When the query equals the current head query, the existing instance is used instead, so
   * updateInternal's identity check does not treat an equal query as a new one and force a
   * rebuild.
   */
  public synchronized CacheWalker newNet(@NotNull NodeCache nodeCache,
                                         @NotNull CommitQuery query)
  {
    if (currentHead.equals(query)) {
      query = currentHead;
    }

    return new CacheWalker(nodeCache, query);
  }

  public synchronized void update(@NotNull RepoRefState newRefState,
                                  @NotNull Set roots,
                                  boolean includeExtraRefs,
                                  @NotNull CacheWalker net,
                                  @NotNull Changes changes,
                                  @NotNull SubtreeRootCache subtreeRoots,
                                  @NotNull ProcessingListener listener,
                                  @NotNull ProgressReporter progress)
    throws GitException
  {
    // A fresh BooleanFlag is created for each call; it is forwarded to every loadNet call inside
    // updateInternal.
    updateInternal(newRefState, roots, includeExtraRefs, net, changes, subtreeRoots, new BooleanFlag(), listener, progress);
  }

  /**
   * Order matters. The node cache is loaded first. A rebuild, if one is needed, resets state
   * before any cache sees new data. Subtree roots are settled, with a reload when new ones are
   * missing from the graph, before the graph pass. The Updater runs last, outside the exclusive
   * section. A failure in the Updater resets the builder and rethrows.
   */
  public synchronized void updateInternal(@NotNull RepoRefState newRefState,
                                          @NotNull Set roots,
                                          boolean includeExtraRefs,
                                          @NotNull CacheWalker net,
                                          @NotNull Changes changes,
                                          @NotNull SubtreeRootCache subtreeRoots,
                                          BooleanFlag updateFlag,
                                          @NotNull ProcessingListener listener,
                                          @NotNull ProgressReporter progress) throws GitException
  {
    UiThread.checkThread();
    Assertions.assertTrue(!roots.contains(null));

    final Stopwatch stopwatch = new Stopwatch();

    final boolean enabled = enabledProp.getValue();

    // Assigned before the exclusive section so that runWithNet and getNodeCount see this net even
    // if the update later fails.
    this.currentNet = net;

    final var refDatabase = newRefState.getRefDatabase();
    final var head = refDatabase.findHead(false);

    // Copied into a mutable set because reset leaves extraRefs as an immutable empty set, which
    // addAll would reject; the copy also keeps the refs gathered by earlier updates.
    extraRefs = new HashSet(extraRefs);
    final Repository2 repository = changes.getRepository();
    if (head != null) {
      extraRefs.addAll(Repository2.collectRefCommits(head, repository));
    }

    repository.runMaintenance();

    // The walk starts from the ref database's note refs and the caller's roots, plus extraRefs
    // when includeExtraRefs is set.
    final var startRefs = new HashSet(refDatabase.getNoteRefs());
    startRefs.addAll(roots);
    if (includeExtraRefs) {
      startRefs.addAll(extraRefs);
    }

    pendingRefs.addAll(startRefs);

    // Snapshot for the per-update statistics delta reported after the walk.
    final Counters statsBefore = stats.copy();
    // Holders let values computed inside the lambdas below reach the reporting code after
    // runExclusive returns.
    final BooleanFlag rebuilt = new BooleanFlag(false);
    final RefConsumer headCommit = new RefConsumer();
    final RefConsumer nodesMillis = new RefConsumer(Long.valueOf(0));
    final RefConsumer walkMillis = new RefConsumer(Long.valueOf(0));
    final RefConsumer subtreeMillis = new RefConsumer(Long.valueOf(0));
    final RefConsumer loadResult = new RefConsumer(null);
    final RefConsumer walkCounts = new RefConsumer(null);

    try {
      net.runExclusive(() -> {
        stopwatch.elapsedMillis();

        // Update the node cache and determine whether the net must be rebuilt.

        CommitQuery query = net.getHeader();
        // Equal queries must be the very same instance; newNet guarantees this by substituting
        // currentHead.
        Assertions.assertTrue(!currentHead.equals(query) || query == currentHead);
        NodeCache nodeCache = net.getKey();
        Set knownRoots = subtreeRoots.getKnownCommits();

        // Known subtree roots are loaded together with the pending and extra refs, so their
        // commits are present in the node cache before the subtree caches read them.
        loadResult.set(loadNet(net, Lists.union(pendingRefs, extraRefs, knownRoots), changes, updateFlag, listener, progress));
        BigInteger signature = Assertions.assertNotNull((UpdateResult) loadResult.get()).getSequenceNumber();
        // Example: the same node cache instance now reporting a different sequence number gives
        // changed = true, provided strictCheck is on.
        boolean changed = strictCheck && (nodeCache != builtForNet || !Objects.equals(signature, builtForSignature));
        // A first update never rebuilds, because builtForSignature is still null. Later updates
        // rebuild when the cache changed or the header query is a different instance from
        // currentHead.
        rebuilt.set(builtForSignature != null && (changed || query != currentHead));

        if (rebuilt.get()) {
          log.info("Rebuilding Commit Net for " + net.getPath());

          stats.size++;
          // reset also empties pendingRefs, so this update's start refs are added back right after
          // it.
          reset();
          pendingRefs.addAll(startRefs);
        }

        nodesMillis.set(stopwatch.elapsedMillis());

        if (subtreeRoots.isEmpty()) {
          progress.setText(Translations.get("Initializing Subtree-Cache"));
        }

        // Update subtree caches and validate roots.

        CommitVisitor visitor = CommitVisitor.create(pendingRefs, net);

        subtreeRoots.updateSubtrees(pendingRefs, changes, visitor);
        Set<ObjectId> newRoots = subtreeRoots.getKnownCommits();
        // The graph is only checked when subtree roots appeared that were not known before the
        // load. A single root absent from the graph sets missing, and the flag stays set, so one
        // extra load covers all new roots.
        if (!knownRoots.containsAll(newRoots)) {
          var missing = new BooleanFlag(false);
          net.withGraph(graph -> {
            for (ObjectId root : newRoots) {
              missing.set(missing.get() || graph.find(root) == null);
            }
          });
          if (missing.get()) {
            log.info("Re-updating node cache due to new subtree roots " + net.getPath());
            loadNet(net, Lists.union(pendingRefs, extraRefs, newRoots), changes, updateFlag, listener, progress);
          }
        }

        subtreeMillis.set(Long.valueOf(stopwatch.elapsedMillis()));

        // Prepare data.

        net.withGraph(graph -> {
          // Asserts that the head id agrees with the head ref's resolved id before that state is
          // recorded as the basis of this build.
          checkRefState(newRefState);
          this.builtForNet = nodeCache;
          this.builtForSignature = signature;
          this.refState = newRefState;
          this.currentHead = query;

          RemoteInfo remoteInfo = newRefState.getRefTable();
          CacheStatistics statistics = net.closeBlocks();

          List branchCommits = collectBranchHeads();

          // The caches are fed before the single net.walk below. After the walk, reachability is
          // finished and the other caches are reset.
          reachability.update(splitRefs(refDatabase, remoteInfo, roots, enabled), graph, statistics);
          divergence.update(branchCommits, graph, statistics);
          ReadResult headPair = headIds();
          headWalk.update((ObjectId) headPair.first, (ObjectId) headPair.second, statistics);
          var flowRefs = FlowRefs.of(head, newRefState, repository);
          flowBranchWalk.update(flowRefs.startA, flowRefs.startB, statistics);
          flowMainWalk.update(flowRefs.startB, flowRefs.startC, statistics);
          subtrees.update(graph, statistics, subtreeRoots, startRefs);

          // The walk covers every pending ref with a callback bound to this builder; its parsed
          // and processed counts appear in the statistics report.
          walkCounts.set(net.walk(pendingRefs, new NetCallback(this)));
          reachability.finish(net);
          divergence.reset();
          headWalk.reset();
          flowBranchWalk.reset();
          flowMainWalk.reset();
          subtrees.reset();

          // The counter fields are reused per cache: branches for reachability, tags for
          // divergence, refs for the head walk, stashes for the flow branch walk, remotes for the
          // flow main walk, notes for subtrees.
          stats.branches = reachability.processedNodes();
          stats.tags = divergence.processedNodes();
          stats.refs = headWalk.processedNodes();
          stats.stashes = flowBranchWalk.processedNodes();
          stats.remotes = flowMainWalk.processedNodes();
          stats.notes = subtrees.processedNodes();

          ObjectId headId = newRefState.getHeadId();
          // Null when HEAD has no id or its commit is not in the graph; buildWalk and
          // buildPrefixMap both accept a null head.
          headCommit.set(headId != null ? graph.find(headId) : null);

          buildRefNodeInfos();

          headState = buildHeadState(headId, head, headWalk, statistics, net);
          flowState = buildFlowState(flowRefs, flowBranchWalk, flowMainWalk, newRefState);
          walkResult = buildWalk((Commit3) headCommit.get(), headWalk, flowBranchWalk, flowMainWalk, graph.verify(), reachability, reuseCache, repository.getRepositoryState());
          prefixCaches = buildPrefixMap(subtrees, (Commit3) headCommit.get());

          walkMillis.set(stopwatch.elapsedMillis());
        });
      });
    } catch (MissingCommitException e) {
      var commit = e.getCommit();

      throw new GitException("Missing commit " + ObjectIdFactory.abbreviate(commit.getId()),
        "NorteRex has failed to look up commit " + commit.getId().name() +
          " in repository:\n\n" +
          changes.getRepository().getRootDir() + "\n\n" +
          "This usually indicates that your .git-admin area is slighly inconsistent and may be a result of " +
          "shallowing/unshallowing your clone or problems in combination with partial clones.\n\n" +
          "The easiest way to resolve this is to create a fresh clone of your repository. " +
          "If you encounter this problem frequently, please let us know at " + Links.getIssueUrl() + ".");
    }

    try {
      updater.update(pendingRefs, newRefState.getRefTable(), changes, net, this);
    } catch (GitException e) {
      // reset discards pending refs, branch analyses and the caches before the exception
      // propagates.
      reset();
      throw e;
    }

    // statsDelta holds only this update's work, measured against the snapshot taken before the
    // exclusive section.
    Counters statsDelta = stats.subtract(statsBefore);
    final long reflogMillis = stopwatch.elapsedMillis();
    var nodeResult = (UpdateResult) loadResult.take();
    var counts = (CommitCounts) walkCounts.take();
    Stopwatch.report(
      stopwatch.startTime(),
      "building Commit Net for " + net.getPath() + ": " +
        refDatabase.getRefs().size() + " refs, " +
        nodesMillis.get() + "ms nodes update [" +
        nodeResult.getParsedCount() + " loaded, " +
        nodeResult.getNewRootCount() + " processed, " +
        net.getHeader().getSize() + " shallow commits], " +
        subtreeMillis.get() + "ms subtreecache update, " +
        walkMillis.get() + "ms walk of " +
        statsDelta.commits + " nodes [" +
        counts.getCommitsParsed() + " loaded, " +
        counts.getCommitsProcessed() + " processed] for calculations [" +
        statsDelta.tags + " divergences, " +
        statsDelta.branches + " reachability, " +
        statsDelta.refs + " head walk, " +
        statsDelta.stashes + " flow branch walk, " +
        statsDelta.remotes + " flow main walk, " +
        statsDelta.notes + " subtrees" +
        (rebuilt.get() ? ", rebuild" : "") + "], " +
        reflogMillis + "ms reflog",
      statisticsLog);

    if (statisticsLog.isDebugEnabled()) {
      statisticsLog.debug("  Reachability    : " + reachability.allocatedCells() +
        " allocated cells, " + reachability.processedNodes() + " processed nodes overall");
      statisticsLog.debug("  Divergence      : " + divergence.allocatedCells() +
        " allocated cells, " + divergence.processedNodes() + " processed nodes overall");
      statisticsLog.debug("  Head walk       : " + headWalk.allocatedCells() +
        " allocated cells, " + headWalk.processedNodes() + " processed nodes overall");
      statisticsLog.debug("  Flow branch walk: " + flowBranchWalk.allocatedCells() +
        " allocated cells, " + flowBranchWalk.processedNodes() + " processed nodes overall");
      statisticsLog.debug("  Flow main walk  : " + flowMainWalk.allocatedCells() +
        " allocated cells, " + flowMainWalk.processedNodes() + " processed nodes overall");
      statisticsLog.debug("  Subtrees        : " + subtrees.allocatedCells() +
        " allocated cells, " + subtrees.processedNodes() + " processed nodes overall");
    }
  }

  public synchronized int getNodeCount() {
    return currentNet.getKey().getEntryCount();
  }

  /**
   * Before anything has been built (builtForNet null) no check is made; afterwards a different
   * cache instance, or a head signature unequal to the recorded one, marks the net stale.
   */
  private void checkNetMatches(@NotNull CommitGraphQuery graph) throws CommitNetStaleException {
    if (strictCheck && builtForNet != null &&
      (currentNet.getKey() != builtForNet ||
        !Objects.equals(graph.getHeadSignature(), builtForSignature)))
    {
      throw new CommitNetStaleException(currentNet.getPath());
    }
  }

  /**
   * builtForNet, builtForSignature, stats and the derived results are left untouched. Each cache
   * is replaced with one created from its predecessor, and currentHead becomes the query over an
   * empty set.
   */
  private void reset() {
    pendingRefs.clear();
    nodeInfos.clear();
    currentHead = CommitQuery.of(Collections.emptySet());

    reachability = ReachabilityCache.createFrom(reachability);
    divergence = DivergenceCache.createFrom(divergence);
    headWalk = WalkCache.createFrom(headWalk);
    flowBranchWalk = WalkCache.createFrom(flowBranchWalk);
    flowMainWalk = WalkCache.createFrom(flowMainWalk);
    subtrees = SubtreeWalkCache.createFrom(subtrees);

    refState = RepoRefState.createEmpty();
    extraRefs = Collections.emptySet();
  }

  @NotNull
  private List collectBranchHeads() {
    var refs = new ArrayList<Branch>();
    for (Branch ref : (Set<Branch>) refState.getRefNames()) {
      if (ref.isLocal()) {
        refs.add(ref);
      }
    }

    refs.sort(RefKindComparator.COMPARATOR);

    final List commits = new ArrayList();
    for (Branch ref : refs) {
      RefAnalysis analysis = analyzeRef(ref, refState, true, true);
      if (analysis == null) {
        nodeInfos.remove(ref);
        continue;
      }

      RefAnalysis previous = nodeInfos.get(ref);
      if (previous == null || !previous.equals(analysis)) {
        nodeInfos.put(ref, analysis);
        analysis.info = null;
      }
      else {
        analysis = previous;
      }

      if (analysis.commit != null) {
        commits.add(analysis.commit);
      }
    }
    return commits;
  }

  @NotNull
  private ReadResult headIds() {
    var analysis = nodeInfos.get(refState.getHeadRef());
    if (analysis == null) {
      return new ReadResult(null, null);
    }

    return new ReadResult(analysis.id, analysis.objectId);
  }

  /**
   * A local upstream becomes primary with no secondary. Any other upstream becomes secondary, and
   * also primary only when hasRemote is set. Ahead and behind come from the divergence counts for
   * the branch commit and are 0 when there are none.
   */
  private void buildRefNodeInfos() {
    for (Branch ref : nodeInfos.keySet()) {
      RefAnalysis analysis = nodeInfos.get(ref);

      DivergenceCounts counts = analysis.commit != null ? divergence.get(analysis.commit) : null;

      Branch upstream = analysis.upstream;
      ObjectId upstreamId = analysis.objectId;

      Branch tracking = analysis.tracking;

      Branch secondary, primary;
      if (upstream != null && upstream.isLocal()) {
        primary = upstream;
        secondary = null;
      }
      else {
        if (analysis.hasRemote) {
          primary = upstream;
        }
        else {
          primary = null;
        }
        secondary = upstream;
      }

      int ahead, behind;
      if (counts != null) {
        ahead = counts.getCount(true);
      }
      else {
        ahead = 0;
      }
      if (counts != null) {
        behind = counts.getCount(false);
      }
      else {
        behind = 0;
      }

      analysis.info = new RefNodeInfo(ref, primary, secondary, ahead, behind, tracking, upstreamId);
    }
  }

  /**
   * The check passes when either the head ref or the head id is null; otherwise the head id must
   * equal the id resolved from the head ref.
   */
  private static void checkRefState(@NotNull RepoRefState state) {
    ObjectId headId = state.getHeadId();
    Branch headRef = state.getHeadRef();
    Assertions.assertTrueTagged(headRef == null || headId == null || Objects.equals(headId, state.resolveObjectId((NamedRef) headRef)), "refStateConsistency");
  }

  @NotNull
  private static HeadStateInfo buildHeadState(@Nullable ObjectId headId,
                                              @Nullable Branch head,
                                              @NotNull WalkCache walk,
                                              @NotNull CacheStatistics statistics,
                                              @NotNull CommitGraphAccess graph)
    throws GitException
  {
    Commit3 headCommit = walk.getHead();
    Commit3 tailCommit = walk.getTail();

    if (head == null) {
      return new HeadStateInfo(null, null, null, null, null);
    }

    if (headCommit != null && tailCommit != null) {
      List<Commit3> headPath = walk.getHeadPath();
      List<Commit3> tailPath = walk.getTailPath();

      List headPathIds = headPath.stream().map(commit -> commit.getId()).toList();
      List tailPathIds = tailPath.stream().map(commit -> commit.getId()).toList();

      Set unmarked = new HashSet();
      // Each side's end commit seeds the marking for the opposite side's path, so one shared set
      // collects the unmarked commits of both paths.
      collectUnvisited(tailCommit, headPath, graph, statistics, unmarked);
      collectUnvisited(headCommit, tailPath, graph, statistics, unmarked);

      return new HeadStateInfo(new HashSet(headPathIds), new HashSet(tailPathIds), unmarked, headCommit.getId(), tailCommit.getId());
    }
    else {
      return new HeadStateInfo(null, null, null, headId, null);
    }
  }

  /**
   * After the marking loop, every path commit still unmarked has not been connected, through the
   * parents visited along the path, to start. Its id is then added to unmarked, which the caller
   * shares between calls.
   */
  private static void collectUnvisited(@NotNull Commit3 start,
                                       @NotNull List path,
                                       @NotNull CommitGraphAccess graph,
                                       @NotNull CacheStatistics statistics,
                                       @NotNull Set unmarked)
    throws GitException
  {
    var filter = new AncestorFilter(statistics);
    filter.mark(start);

    // Walk the path from its end, marking each commit that has a marked parent.
    for (int i = path.size() - 1; i >= 0; i--) {
      var commit = (Commit3) path.get(i);
      graph.visit(commit, (parent, index, count) -> {
        // Returning false after the first marked parent ends the parent scan for this commit;
        // returning true moves on to the next parent.
        if (filter.isMarked(parent)) {
          filter.mark(commit);
          return false;
        }
        else {
          return true;
        }
      });
    }

    for (int i = path.size() - 1; i >= 0; i--) {
      var commit = (Commit3) path.get(i);
      if (!filter.isMarked(commit)) {
        unmarked.add(commit.getId());
      }
    }
  }

  @Nullable
  private static RefAnalysis analyzeRef(@NotNull Branch ref,
                                        @NotNull RepoRefState state,
                                        boolean allowLocalUpstream,
                                        boolean allowMissingUpstream)
  {
    if (!ref.isLocal()) {
      return null;
    }

    ObjectId id = state.objectIdOf(ref);
    if (id == null) {
      return null;
    }

    RefEntry entry = state.getRefData(ref);
    Branch peeled = entry != null ? entry.getPeeled() : null;

    if (peeled != null && peeled.isLocal()) {
      if (!allowLocalUpstream) {
        return null;
      }

      ObjectId peeledId = state.objectIdOf(peeled);
      if (peeledId == null) {
        return null;
      }

      return new RefAnalysis(ref, peeled, true, null, id, peeledId, null);
    }

    Branch upstream = peeled;
    if (upstream == null) {
      upstream = state.resolveRef(ref, null, false);
    }

    if (upstream == null && !allowMissingUpstream) {
      return null;
    }

    ObjectId upstreamId;
    if (upstream != null) {
      upstreamId = state.objectIdOf(upstream);
    }
    else {
      upstreamId = null;
    }

    ApiPair detail = state.resolveRefDetail(ref, null, false, false);
    List candidates = (detail != null) ? (List)detail.first : Collections.emptyList();
    Branch firstCandidate = candidates.size() > 0 ? (Branch)candidates.getFirst() : null;

    ObjectId candidateId;
    if (firstCandidate != null) {
      candidateId = state.objectIdOf(firstCandidate);
    }
    else {
      candidateId = null;
    }

    return new RefAnalysis(ref, upstream, peeled != null, firstCandidate, id, upstreamId, candidateId);
  }

  /**
   * Without a head id there is no flow state. refB is targeted when startC and refB exist and refA
   * or startB is missing, or the main walk's head path is empty. Otherwise refA is targeted when
   * startB and refA exist. The ids are the branch walk's head path minus every commit on either
   * main walk path; for example branch ids {a,b,c} and main ids {c,d} give {a,b}.
   */
  private static SearchOptions buildFlowState(@NotNull FlowRefs flowRefs,
                                              @NotNull WalkCache branchWalk,
                                              WalkCache mainWalk,
                                              @NotNull RepoRefState state)
  {
    ObjectId headId = state.getHeadId();
    if (headId == null) {
      return new SearchOptions(null, null, null);
    }

    ObjectId startB = flowRefs.startB;
    ObjectId startC = flowRefs.startC;

    Branch refA = flowRefs.refA;
    Branch refB = flowRefs.refB;
    Branch target;

    if (startC != null && refB != null &&
      (refA == null || startB == null ||
        mainWalk.getHeadPath().isEmpty()))
    {
      target = flowRefs.refB;
    }
    else if (startB != null && refA != null) {
      target = refA;
    }
    else {
      target = null;
    }

    Set ids;
    if (target != null) {
      Set mainIds = Lists.union(
        (Collection) mainWalk.getHeadPath().stream().map(commit -> commit.getId()).collect(Collectors.toSet()),
        (Collection) mainWalk.getTailPath().stream().map(commit -> commit.getId()).collect(Collectors.toSet())
      );

      ids = (Set) branchWalk.getHeadPath().stream().
        map(commit -> commit.getId()).filter(id -> !mainIds.contains(id)).
        collect(Collectors.toSet());
    }
    else {
      ids = null;
    }

    return new SearchOptions(headId, ids, target);
  }

  /**
   * In-progress and bisecting repository states always yield an empty result. Three cases follow,
   * in order: the flow branch walk, when its head path covers every commit of the head walk; the
   * head walk with both ends known; and, with walkFromHead, a bounded first-parent walk from the
   * head commit.
   */
  private static WalkResult buildWalk(@Nullable Commit3 headCommit,
                                      @NotNull WalkCache headWalk,
                                      @NotNull WalkCache branchWalk,
                                      @NotNull WalkCache mainWalk,
                                      @NotNull CommitGraphAccess graph,
                                      @NotNull ReachabilityCache reachabilityCache,
                                      boolean walkFromHead,
                                      @Nullable StateType state)
    throws GitException
  {
    if (StateType.isInProgress(state) || state == StateType.BISECTING) {
      return WalkResult.EMPTY;
    }

    List headPath = headWalk.getHeadPath();
    List branchHeadPath = branchWalk.getHeadPath();
    List branchTailPath = branchWalk.getTailPath();
    List mainHeadPath = mainWalk.getHeadPath();
    List mainTailPath = mainWalk.getTailPath();
    Set headPathSet = new HashSet(headPath);

    if (branchWalk.getHead() != null && branchWalk.getTail() != null &&
      branchHeadPath.size() >= 1 && new HashSet(branchHeadPath).containsAll(headPathSet))
    {
      var path = new ArrayList(branchHeadPath);
      List mainPath;

      // The main tail path is used when it is non-empty and covers the main head path. It is
      // joined with the branch tail path only when the main head path is empty, the last tail
      // commit's single parent is the first branch tail commit, and the two paths share no commit.
      if (mainTailPath.size() >= 1 && new HashSet(mainTailPath).containsAll(mainHeadPath)) {
        Commit3[] parents = graph.parentsOf((Commit3) mainTailPath.getLast());
        if (mainHeadPath.isEmpty() && branchTailPath.size() >= 1 &&
          parents.length == 1 && parents[0] == branchTailPath.getFirst() &&
          !Lists.overlaps(mainTailPath, branchTailPath))
        {
          mainPath = Lists.concat(mainTailPath, branchTailPath);
        }
        else {
          mainPath = mainTailPath;
        }
      }
      else {
        mainPath = mainHeadPath;
      }

      ArrayList tailPath;
      // The branch tail path is preferred whenever it already contains every commit of the chosen
      // main path.
      if (new HashSet(branchTailPath).containsAll(mainPath)) {
        tailPath = new ArrayList(branchTailPath);
      }
      else {
        tailPath = new ArrayList(mainPath);
      }

      return makeWalkResult((Commit3) branchHeadPath.getFirst(), path, tailPath, graph);
    }
    else if (headCommit != null && headWalk.getHead() != null && headWalk.getTail() != null) {
      var path = new ArrayList(headPath);
      extendWalk(headWalk, path, headCommit, graph);

      Commit3 localHead = headWalk.getHead();
      // The head walk's head must be the very same commit object as the head commit; the detail
      // messages only distinguish a null head, an equal id on a different object, and a different
      // id.
      Assertions.assertTrueDetailed(headCommit == localHead, () -> {
        var builder = new StringBuilder();
        builder.append("headNodeIdentity: ");
        if (localHead == null) {
          builder.append(" null");
        }
        else if (Objects.equals(headCommit.getId(), localHead.getId())) {
          builder.append(" id-equal");
        }
        else {
          builder.append(" id-unequal");
        }
        return builder.toString();
      }, () -> "headNode=" + headCommit + ";localHead=" + localHead);

      return makeWalkResult(headCommit, path, headWalk.getTailPath(), graph);
    }
    else if (headCommit != null && walkFromHead) {
      var path = new ArrayList();
      var next = new RefConsumer(headCommit);
      int limit = walkLimitProp.getValue();
      // Stops after limit commits, or after adding a boundary commit or one already in the
      // reachability cache; the stopping commit is itself kept in the path.
      for (int i = 0; i < limit && next.get() != null; i++) {
        var commit = (Commit3) next.take();
        path.add(commit);
        if (commit.isBoundary() || reachabilityCache.contains(commit)) {
          break;
        }
        graph.visit(commit, (parent, index, count) -> {
          next.set(parent);
          return false;
        });
      }

      extendWalk(headWalk, path, headCommit, graph);
      return makeWalkResult(headCommit, path, List.of(), graph);
    }
    else {
      return WalkResult.EMPTY;
    }
  }

  /**
   * The exclusive part is the prefix of otherPath before its first commit that is also in path;
   * for example other [x,y,p,z] with p in path gives [x,y]. Both lists are then reduced by
   * collectIdentical.
   */
  @NotNull
  private static WalkResult makeWalkResult(@Nullable Commit3 head,
                                           @NotNull List path,
                                           @NotNull List otherPath,
                                           @NotNull CommitGraphAccess graph)
    throws GitException
  {
    Set pathSet = new HashSet(path);
    List exclusive = new ArrayList();
    for (var commit : otherPath) {
      if (pathSet.contains(commit)) {
        break;
      }
      exclusive.add(commit);
    }

    ObjectId headId = head != null ? head.getId() : null;
    return new WalkResult(headId, collectIdentical(path, graph), collectIdentical(exclusive, graph));
  }

  /**
   * Appends up to depth commits along first parents from the chosen start, stopping early at a
   * root commit or once the path holds limit commits. For example, depth 3 from s adds s, its
   * first parent and that commit's first parent.
   */
  private static void extendWalk(@NotNull WalkCache walk, @NotNull List path, @Nullable Commit3 fallback, @NotNull CommitGraphAccess graph) throws GitException {
    int depth = subtreeDepthProp.getValue();
    if (depth == 0) {
      return;
    }

    int limit = walkLimitProp.getValue();
    List headPath = walk.getHeadPath();
    List tailPath = walk.getTailPath();
    Commit3 head = walk.getHead();
    Commit3 tail = walk.getTail();

    Commit3 headEnd = headPath.size() > 0 ? (Commit3) headPath.getLast() : null;
    Commit3[] headEndParents = headEnd != null ? graph.parentsOf(headEnd) : null;
    Commit3 tailEnd = tailPath.size() > 0 ? (Commit3) tailPath.getLast() : null;
    Commit3[] tailEndParents = tailEnd != null ? graph.parentsOf(tailEnd) : null;

    // Pick the commit from which to continue along first parents.
    Commit3 start;
    // The tail is chosen when the tail path is empty and the head path's last commit has the tail
    // as a parent. The next case is the mirror image. Two path ends sharing their single parent
    // continue from that parent. Otherwise the walk continues from the walk head, or from fallback
    // when there is none.
    if (tailEnd == null && headEndParents != null && Arrays.asList(headEndParents).contains(tail)) {
      start = tail;
    }
    else if (headEnd == null && tailEndParents != null && Arrays.asList(tailEndParents).contains(head)) {
      start = head;
    }
    else if (headEndParents != null && headEndParents.length == 1 && tailEndParents != null && tailEndParents.length == 1 && headEndParents[0] == tailEndParents[0]) {
      start = headEndParents[0];
    }
    else if (head != null) {
      start = head;
    }
    else {
      start = fallback;
    }

    Commit3 commit = start;
    Commit3[] parents;
    for (int i = 0; commit != null && i < depth && path.size() < limit; commit = parents.length > 0 ? parents[0] : null, i++) {
      path.add(commit);
      parents = graph.parentsOf(commit);
    }
  }

  /**
   * Keeps only the commits that continue the first-parent chain from the first element. Each match
   * sets the expected id to its first parent's id, and non-matching commits are skipped. For
   * example [a,b,x,c], where b is a's first parent and c is b's, gives [a,b,c].
   */
  private static List collectIdentical(@NotNull List<Commit3> path, @NotNull CommitGraphAccess graph) throws GitException {
    if (path.isEmpty()) {
      return List.of();
    }
    else {
      List ids = new ArrayList();
      var expected = new RefConsumer(path.getFirst().getId());

      for (var commit : path) {
        ObjectId id = commit.getId();
        if (id == expected.get()) {
          ids.add(id);
          graph.visit(commit, (parent, index, count) -> {
            expected.set(parent.getId());
            return false;
          });
        }
      }

      return ids;
    }
  }

  /**
   * ROOT always maps to an empty entry. Each prefix filter maps to its prefixes, the subset the
   * cache reports as covered by the head, and the head id; the covered set is empty when the head
   * is null or a boundary commit.
   */
  private static Map buildPrefixMap(@NotNull SubtreeWalkCache cache, @Nullable Commit3 head) {
    Map map = new HashMap();
    map.put(RefPrefix.ROOT, MergeSides.EMPTY);

    for (RefPrefix filter : cache.getPrefixFilters()) {
      Set<ContextRef> prefixes = filter.getPrefixes();
      Set covered = new HashSet();

      if (head != null && !head.isBoundary()) {
        for (ContextRef prefix : prefixes) {
          if (cache.covers(head, prefix)) {
            covered.add(prefix);
          }
        }
      }

      map.put(filter, new MergeSides(prefixes, covered, head != null ? head.getId() : null));
    }

    return map;
  }

  /**
   * Roots always go into the other set. For each ref in the database, its commit goes into the
   * included set when shouldIncludeRef accepts it as remote or special (local refs are not
   * requested); otherwise it goes into the other set.
   */
  private static SplitRefs splitRefs(@NotNull NoteRefs refDatabase,
                                     @NotNull RemoteInfo remoteInfo,
                                     @NotNull Set roots,
                                     boolean checkMirrors)
  {
    Set others = new HashSet(roots);
    Set included = new HashSet();
    for (Branch ref : refDatabase.getRefs()) {
      if (shouldIncludeRef(ref, false, true, true, remoteInfo, checkMirrors)) {
        included.add(refDatabase.commitOf(ref));
      }
      else {
        others.add(refDatabase.commitOf(ref));
      }
    }

    return new SplitRefs(others, included);
  }

  /**
   * A remote ref is accepted unless mirror checking is on and its remote identity resolves to an
   * entry marked as a mirror. A mirror ref falls through to the special-ref test, and is kept only
   * if includeSpecial is set and the ref is special.
   */
  private static boolean shouldIncludeRef(Branch ref,
                                          boolean includeLocal,
                                          boolean includeRemote,
                                          boolean includeSpecial,
                                          @NotNull RemoteInfo remoteInfo,
                                          boolean checkMirrors)
  {
    if (includeLocal && ref.isLocal()) {
      return true;
    }

    if (includeRemote && ref.isRemote()) {
      if (!checkMirrors) {
        return true;
      }

      UserIdentity identity = ref.getRemoteIdentity();
      if (identity == null) {
        return true;
      }

      RefStorage entry = remoteInfo.findRemoteEntry(identity);
      if (entry == null || !entry.isMirror()) {
        return true;
      }

      log.debugLazy(() -> "Ignoring mirror ref " + ref);
    }

    return includeSpecial && ref.isSpecial();
  }

}
