/*
 * Gathers the repository state a commit graph build needs and runs the commit net builder over it:
 * paths, ref database, index, HEAD reflog, caches and walker. create assembles these parts and
 * then calls refresh. It reuses the builder and store of a previous snapshot when one is given, so
 * state carries over between snapshots. refresh seeds the update with the selected branches plus
 * every id in the HEAD reflog, runs updateInternal, and hands the resulting flag value to the
 * store's save.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepoSnapshot {
  @NotNull
  public final SnapshotStore store;
  @NotNull
  public final CommitNetBuilder repoStore;
  @NotNull
  public final List headRefs;
  @NotNull
  public final RepoPaths repoPaths;
  @NotNull
  public final TreeState treeState;
  @NotNull
  public final RepoRefState refDatabase;
  @NotNull
  public final SubtreeCache objectCache;
  @NotNull
  public final IndexSnapshot indexState;
  @NotNull
  public final CacheWalker nodeCacheState;

  /**
   * With no previous snapshot, a new builder and store are made; otherwise both instances are
   * shared with previous.
   */
  public static RepoSnapshot create(@NotNull RepoPaths repoPaths, @Nullable RefreshResolver resolver, @NotNull Repository2 repository, @NotNull NodeCacheProvider nodeCacheProvider, @Nullable RepoSnapshot previous, @NotNull Updater updater)
      throws GitException {
    CommitNetBuilder repoStore = previous != null ? previous.repoStore : new CommitNetBuilder(updater);
    SnapshotStore store = previous != null ? previous.store : SnapshotStore.create();
    RepositoryLayout key = repository.getLayout();
    NodeCache nodeCache = nodeCacheProvider.getNodeCache(key);
    SubtreeCache subtreeCache = CacheRegistry.getInstance().getSubtreeCache(CacheRegistry.keyOf(key.getGitDir()));
    CacheWalker walker = repoStore.newNet(nodeCache, CommitQuery.of(repository));
    RepoRefState refDatabase = repoPaths.getRefDatabase();
    IndexSnapshot state = IndexSnapshot.create(IndexSource.load(repository, ContextRef.root), repoPaths.getIndexPath(), repository);
    TreeState treeState = TreeState.create(refDatabase, null, false, false);
    List readReflog = repository.readReflog("HEAD", true);
    // The snapshot must exist before refresh, because refresh reads its headRefs, refDatabase,
    // caches and walker.
    RepoSnapshot repoSnapshot = new RepoSnapshot(repoPaths, treeState, refDatabase, subtreeCache, state, walker, store, repoStore, readReflog);
    refresh(resolver, repository, repoSnapshot);
    return repoSnapshot;
  }

  public static void refresh(@Nullable RefreshResolver resolver, @NotNull Repository2 repository, @NotNull RepoSnapshot repoSnapshot)
      throws GitException {
    Changes changes = () -> repository;
    BooleanFlag flag = new BooleanFlag();
    // With no resolver or no selection, the branch set is empty and only reflog commits seed the
    // update.
    BranchScopeSnapshot ns = resolver != null ? resolver.getSelection() : null;
    Set branches = ns != null ? ns.branchesFor(repoSnapshot) : Collections.emptySet();
    HashSet set = new HashSet(CommitTarget.of(branches));
    // commits referenced by the HEAD reflog are always included
    for (ReflogEntry entry : (List<ReflogEntry>) repoSnapshot.headRefs) {
      addIfPresent(entry.getNewId(), set);
      addIfPresent(entry.getOldId(), set);
    }
    repoSnapshot.repoStore.updateInternal(repoSnapshot.refDatabase, set, false, repoSnapshot.nodeCacheState, changes, repoSnapshot.objectCache, flag, ProcessingListener.NOOP, ProgressReporter.NONE);
    // The flag is read only after updateInternal has run, since it is passed into that call.
    repoSnapshot.store.save(repository, flag.getValue());
  }

  private RepoSnapshot(@NotNull RepoPaths repoPaths, @NotNull TreeState treeState, @NotNull RepoRefState refDatabase, @NotNull SubtreeCache objectCache, @NotNull IndexSnapshot indexState, @NotNull CacheWalker nodeCacheState, @NotNull SnapshotStore store, @NotNull CommitNetBuilder repoStore, @NotNull List list) {
    this.repoPaths = repoPaths;
    this.treeState = treeState;
    this.refDatabase = refDatabase;
    this.objectCache = objectCache;
    this.indexState = indexState;
    this.nodeCacheState = nodeCacheState;
    this.store = store;
    this.repoStore = repoStore;
    // List.copyOf keeps an unmodifiable copy, so later changes to the caller's list do not reach
    // the snapshot; it throws on null elements.
    this.headRefs = List.copyOf(list);
  }

  /**
   * Only non-null ids are added, and an id that appears in several entries is stored once.
   */
  private static void addIfPresent(@Nullable ObjectId objectId, @NotNull Set set) {
    if (objectId != null) {
      set.add(objectId);
    }
  }
}
