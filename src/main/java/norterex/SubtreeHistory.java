package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Extract history of a directory subtree inside git repository.
 * <p/>
 * Workflow:
 * <ol>
 * <li>Create a list of subtrees to follow.
 * <li>Create {@link SubtreeHistory} walker that is parametrized with
 *     {@link NodeResolver} that can be used to traverse the git repository.
 * <li>Observe changes between commits when the {@link #walk} method is called. 
 * </ol>
 */
class SubtreeHistory
{
    /**
     * Defaults to on outside release builds; it only enables the connectivity check in walk.
     */
    private static final boolean assertionsEnabled =
            LicenseSettings.getBoolean("subtreeLog.assertion", !DebugFlags.isRelease());
    private static final Logger log =
            LoggerFactory.getLogger("norterex.log.subtree");

    static
    {
        log.debug("Assertions enabled");
    }
    
    /**
     * Helper function for ContextRef <- Path element array.
     */
    public static ContextRef joinPath(String[] path) {
        // Segments are joined with "/", e.g. {"lib", "util"} gives "lib/util".
        StringBuilder sb = new StringBuilder();
        for (String e : path) {
            if (sb.length() > 0) {
                sb.append("/");
            }
            sb.append(e);
        }
        return ContextRef.parse(sb.toString());
    }

    private final MergePolicy policy;
    private final NodeResolver resolver;
    private final @org.jetbrains.annotations.NotNull RenameMode mode;
    private final boolean dropUnmatched;
    private final int renameDepth;
    private final boolean reportDeletions;

    /**
     * Create SubtreeHistory that is ready for history extraction.
     *
     * @param policy A policy for identifying and handling parent nodes.
     * @param resolver Resolver that maps commit ids to tree nodes.
     * @param mode Rename mode.
     * @param dropUnmatched Whether to drop file that has no direct match
     *                      (otherwise it's passed as is even when its path
     *                      doesn't match any searched path)
     * @param renameDepth Maximum depth of linear chains to search for the rename target.
     *                    If no rename is detected in renameDepth steps, the branch is
     *                    handled as an ordinary new file addition.
     * @param reportDeletions Flag indicating whether deletions that were later renamed
     *                        should be reported.
     */
    public SubtreeHistory(MergePolicy policy, NodeResolver resolver,
            @org.jetbrains.annotations.NotNull RenameMode mode,
            boolean dropUnmatched, int renameDepth, boolean reportDeletions)
    {
        this.policy = policy;
        this.resolver = resolver;
        this.mode = mode;
        this.dropUnmatched = dropUnmatched;
        this.renameDepth = renameDepth;
        this.reportDeletions = reportDeletions;
    }
    
    /**
     * Walk the history starting at the given commits.
     * 
     * @param repository Repository to work with
     * @param pool Commit pool.
     * @param commits Starting commits together with the subtree paths to follow.
     * @param visitor Visitor class notified after each commit is visited.
     * @param m Cancellable monitor class.
     * @return Summary of the walk.
     * 
     * @throws GitException If error occurs during tree traversal (typically object missing or IO error).
     */
    public SubtreeWalkResult walk(@org.jetbrains.annotations.NotNull Repository2 repository, @org.jetbrains.annotations.NotNull CommitGraphQuery pool,
                           @org.jetbrains.annotations.NotNull Collection commits, @org.jetbrains.annotations.NotNull Visitor visitor,
                           @org.jetbrains.annotations.NotNull CancelMonitor m)
        throws GitException
    {
        Counter renameCounter = new Counter(0);
        Set nonMergeReferences = new HashSet();
        Counter commitsVisited = new Counter(0);
        // With renames off the detector is null, and both rename helpers then return null without
        // counting.
        RenameDetector detector = mode != RenameMode.NONE ? RenameDetector.create(repository) : null;
        TreeEntryReader source = repository.createCommitWalker();
        // Keys of the starting commits
        Set toProcess = new HashSet();
        // Final map
        Function<Commit3, TreeNode> resolve = (c) -> (TreeNode) resolver.resolve(c.getId());
        // Nodes are created on demand through the resolver and shared, so every child of a commit
        // adds its entries to the same parent node.
        CommitMap map = new CommitMap(resolve);
        map.addAll(pool.getCommits());
        // Requires positional lookup info,
        // leftmost element is processed first
        TreeSet<Commit3> processing =
            new TreeSet<>((c1, c2) ->
            {
                // Higher consecutive commit must be processed first
                int result = -Integer.compare(c1.getGeneration(), c2.getGeneration());
                // Higher generation first, so a commit is polled only after its queued descendants
                // have added their entries to it.
                if (result != 0)
                {
                    return result;
                }
                // Equal objects compare as 0, so a parent queued by several children is kept once
                // in the set.
                if (c1 == c2) // Same object, fine
                {
                    return result;
                }
                // Different objects, order needs to be distinct, compare IDs
                result = Integer.compare(c1.getIndex(), c2.getIndex());
                // Different commits must never compare as equal.
                Assertions.check(result != 0);
                // Ties between different commits are broken by index; an equal index would make
                // the set drop one of them.
                return result;
            });
        Set matchedSubtrees = new HashSet();
        // The connectivity check is limited to walks with at most one start commit.
        boolean checkAllObjectsConnected =
            assertionsEnabled && commits.size() <= 1;
        
        for (ObjectPath key : (Collection<ObjectPath>) commits)
        {
            final ObjectId nodeKey = key.getCommitId();
            final Commit3 commit = pool.find(nodeKey);
            // Unknown or missing start commits are only logged and skipped; if all are skipped, no
            // commit is visited.
            if (commit == null || commit.isMissing())
            {
                log.debug("Node '" + nodeKey + "' not found.");
                continue;
            }
            
            toProcess.add(nodeKey);
            matchedSubtrees.add(key);
            // Add to process visitor
            TreeNode treeNode = (TreeNode) map.getOrCreate(commit, resolve);
            
            // The tree must be loaded before rootOf is used on this node.
            loadTree(treeNode, repository);
            // Add root path to the starting commit
            addEntry(treeNode, new PathEntry(key.getPath().getSegments()));
            processing.add(commit);
        }

        final CommitGraphAccess v = pool.getGraph();

        // Process commits until no parents are left or the visitor stops the walk.
        while (processing.size() > 0)
        {
            m.checkCancelled();
            final Commit3 commit = processing.pollFirst();
            commitsVisited.increment();
            TreeNode node =
                (TreeNode) map.getOrCreate(Assertions.notNull(commit), resolve);
            final TreeNode nodeClosure = node; // FIXME: Overkill
            // Every queued node carries entries: start nodes get one above, and collectNode never
            // queues a node without entries.
            Assertions.check(node.entries.length > 0);

            // Empty means not checked yet
            for (PathEntry entry : node.entries)
            {
                if (entry.removed == null) // Not calculated yet
                {
                    // removed is computed once per entry: true when any element of its path is
                    // missing in this commit's tree.
                    entry.removed = !isResolvable(entry, node, source);
                }
            }
            // Gather the parent nodes of the commit being processed
            final List interesting = new ArrayList();
            final int parentCount = v.getParentCount(commit);
            // Per parent, the strongest change over all entries; null means no entry differs from
            // that parent.
            final ChangeKind[] maxChanges = new ChangeKind[parentCount];
            final TreeNode[] parents = new TreeNode[parentCount];
            v.forEachParent(commit, (parent, index, mainline) -> {
                try {
                    TreeNode parentNode =
                            (TreeNode) map.getOrCreate(parent, resolve);
                    parents[index] = parentNode;
                    // Make sure the parent's tree is loaded
                    loadTree(parentNode, repository);

                    for (PathEntry origPath : nodeClosure.entries)
                    {
                        // Match current path with the parent path

                        PathEntry childPath = findEntry(parentNode, origPath.path);
                        RenameInfo renameInfo = null;
                        if (childPath == null)
                        {
                            // The parent has no entry for this path yet; the cursor in compareAt
                            // fills its arrays.
                            childPath = new PathEntry(origPath.path);
                        }

                        // compareAt also copies the cells of identical subtrees into childPath, so
                        // they are not looked up again.
                        ChangeKind changeKind =
                                compareAt(new PathCursor(origPath, rootOf(nodeClosure), source),
                                        new PathCursor(childPath, rootOf(parentNode), source), 0);

                        maxChanges[index] = maxKind(changeKind, maxChanges[index]);

                        // Addition means the path is missing in the parent. Renames are only
                        // looked up for parent 0, or for another parent once parent 0 has recorded
                        // a change.
                        if (changeKind == ChangeKind.ADDITION) {
                            // Check if this is not a file or directory that gets removed first
                            // then reappears under a new name in one of the commit branches.
                            ApiPair renamed =
                                    (index == 0) || (maxChanges[0] != null) ?
                                    detectRename(origPath, rootOf(nodeClosure), rootOf(parentNode), detector, renameCounter, mode)
                                    : null;
                            if (renamed != null) {
                                // Rename found
                                childPath = new PathEntry((String[]) renamed.first);
                                renameInfo = (RenameInfo) renamed.second;
                            } else {
                                // File was not found in the parent; keep it unless unmatched files are dropped.
                                if (dropUnmatched) {
                                    // A null childPath makes the code below search the
                                    // first-parent history for a rename instead.
                                    childPath = null;
                                }
                            }
                        } else if (changeKind == ChangeKind.DELETION) {
                            // Mark entry deleted in the parent.
                            childPath.removed = true;
                            // If the file was renamed then it will be reported as deleted.
                            // Note: It is possible that origPath.removed is not set.
                            if (reportDeletions
                                    && (origPath.removed == null || !origPath.removed)) {
                                // Only run when this entry is still present here; the new location
                                // of the moved file is returned through nonMergeReferences.
                                String[] moved =
                                        detectMovedPath(childPath, nodeClosure, parentNode, detector, renameCounter);
                                if (moved != null) {
                                    nonMergeReferences.add(joinPath(moved));
                                }
                            }
                        } else {
                            // Reached for CHANGE and for no change. origPath.removed was set by
                            // the loop above, so unboxing it cannot see null.
                            if (childPath.removed == null) // not deleted explicitly
                            {
                                childPath.removed = Boolean.FALSE;
                            }
                            // Once removed in a child, the path stays marked removed in the
                            // parent.
                            childPath.removed = childPath.removed || origPath.removed;
                        }

                        // addEntry ignores a path the parent already has, so the first entry added
                        // for that path is kept.
                        if (childPath != null) {
                            addEntry(parentNode, childPath);
                        } else {
                            // Follow the linear history of the current commit to find a rename
                            List splitPaths =
                                    searchRenames(nodeClosure, origPath, detector, repository, renameDepth, renameCounter, mode, source);
                            // Each commit on the searched chain gets its entry, so those commits
                            // can be followed later; the last one becomes this entry's
                            // counterpart.
                            if (splitPaths != null) {
                                // Add the found paths to the tree nodes of the visited commits
                                for (Iterator i = splitPaths.iterator(); i.hasNext(); ) {
                                    ApiPair pathInfo = (ApiPair) i.next();
                                    Commit3 pcommit = pool.find((ObjectId) pathInfo.first);
                                    Boolean isLast = !i.hasNext();
                                    TreeNode pnode = (TreeNode) map.getOrCreate(Assertions.notNull(pcommit), resolve);
                                    addEntry(pnode, (PathEntry) pathInfo.second);
                                    // Last path in the split is reported as the split path
                                    // of the current subtree path (toplevel)
                                    if (isLast) {
                                        childPath = (PathEntry) pathInfo.second;
                                    }
                                }
                            }
                        }

                        // Only the first parent may set the counterpart
                        Assertions.check((origPath.counterpart == null)
                                || (index > 0));
                        // The first parent that yields a non-null counterpart sets it; a null
                        // result leaves it open for later parents.
                        if (origPath.counterpart == null)
                        {
                            origPath.counterpart = childPath;
                            origPath.renameInfo = renameInfo;
                        }
                    }
                    return true;
                } catch (RefException e) {
                    throw new GitException(e);
                }
            });

            // Whether any entry of the node is removed
            boolean changed = false;
            for (PathEntry entry : nodeClosure.entries)
            {
                // Every entry has removed set by the loop at the top, so unboxing cannot see null.
                changed |= entry.removed;
            }
            
            boolean forceMergeView = false;
            
            boolean hasUpdates = true;
            // Ends true only if no entry got a counterpart, in which case no parent is followed.
            for (PathEntry entry : nodeClosure.entries)
            {
                // True only if no entry has a counterpart in the parent
                hasUpdates &= entry.counterpart == null;
            }

            // Continue to parents or give up loop
            if (hasUpdates || parents.length == 0) // nothing to follow
            {
            }
            else if (parents.length == 1 || policy == MergePolicy.FIRST_PARENT) // regular commit
            {
                // Only parent 0 is followed; the merge view is forced when the subtree changed
                // against it.
                collectNode(processing, parents, 0, interesting, pool);
                forceMergeView |= maxChanges[0] != null;
            }
            else // merge commit
            {
                TreeNode exploreNode = null;
                // Index of the only non-first parent that has no changes
                int index = -1;
                // Looks for exactly one non-first parent without changes; a second such parent
                // cancels the choice.
                for (int i = 1; i < parents.length; i++)
                {
                    if (maxChanges[i] == null)
                    {
                        if (exploreNode != null) // conflict, do not explore
                        {
                            exploreNode = null;
                            index = -1;
                            break;
                        }
                        else // node is good for tracking
                        {
                            exploreNode = parents[i];
                            index = i;
                        }
                    }
                }
                
                if (policy == MergePolicy.ALL_PARENTS) // Follow all ancestry paths
                {
                    for (int i = 0; i < parents.length; i++)
                    {
                        collectNode(processing, parents, i, interesting, pool);
                    }
                    
                    forceMergeView |= (maxChanges.length > 0) && (maxChanges[0] != null);
                }
                else if (maxChanges[0] == null) // First parent has no changes
                {
                    // Parent 0 is identical for all entries, so the other parents are not
                    // followed.
                    collectNode(processing, parents, 0, interesting, pool);
                }
                else if (exploreNode != null) // differently
                {
                    // && binds tighter than ||: force-first-parent always takes parent 0,
                    // first-parent-for-existing takes it unless the path was added there.
                    if (policy == MergePolicy.FORCE_FIRST_PARENT                           // force0->use0
                        || policy == MergePolicy.FIRST_PARENT_FOR_EXISTING && maxChanges[0] != ChangeKind.ADDITION) // use 0 unless added
                    {
                        collectNode(processing, parents, 0, interesting, pool);
                        forceMergeView = true;
                    }
                    
                    // Avoids queuing the same node twice when parent 0 and the unchanged parent
                    // are the same node.
                    if (parents[0] != exploreNode)
                    {
                        // Walk into this node
                        collectNode(processing, parents, index, interesting, pool);
                    }
                }
                else // follow all parents
                {
                    // Several parents or none are unchanged while parent 0 changed, so all parents
                    // are followed.
                    forceMergeView = true;
                    for (int i = 0; i < parents.length; i++)
                    {
                        collectNode(processing, parents, i, interesting, pool);
                    }
                }
            }

            SubtreeChange[] changes = toChanges(nodeClosure);
            
            // No parent node may be reported twice to the visitor.
            Assertions.check(new HashSet(interesting).size() == interesting.size());
            // With no parent left to follow, removals would otherwise not be shown.
            if (interesting.size() == 0 && changed)
            {
                forceMergeView = true; // Need to show deletions
            }
            
            // Every entry of a visited node must come from a start commit or from a node reported
            // earlier as interesting; otherwise the walk throws ClosedException.
            if (checkAllObjectsConnected)
            {
                for (PathEntry entry : nodeClosure.entries)
                {
                    ObjectPath key = new ObjectPath(nodeClosure.key, joinPath(entry.path));
                    if (!matchedSubtrees.contains(key))
                    {
                        throw new ClosedException(
                            "linkedTreeAssertion",
                            String.valueOf(key));
                    }
                }
                for (TreeNode combo : (List<TreeNode>) interesting)
                {
                    for (PathEntry entry : combo.entries)
                    {
                        matchedSubtrees.add(new ObjectPath(combo.key, joinPath(entry.path)));
                    }
                }
            }
            
            // Move forward if executor wants to continue
            if (!visitor.visit(node, changes, interesting, forceMergeView))
            {
                // Commits still queued are not visited; the result counts only visited commits.
                break;
            }
        }
        return new SubtreeWalkResult(commitsVisited.get(), renameCounter.get(), nonMergeReferences,
                new CommitCounts(0, commitsVisited.get()));
    }

    /**
     * Queue the parent node for processing and add it to the interesting nodes.
     * Nodes without entries are skipped.
     */
    private void collectNode(Set processing, TreeNode[] parentNodes,
            int index, List interesting, @org.jetbrains.annotations.NotNull CommitGraphQuery pool)
        throws GitException
    {
        TreeNode parentNode = parentNodes[index];
        // Ignore empty tree nodes
        if (parentNode.entries.length == 0)
        {
            // Empty parents are neither queued nor reported, which keeps the entries check in walk
            // true.
            return;
        }
        // The parent commit must be in the pool; notNull fails otherwise.
        processing.add(Assertions.notNull(pool.find(parentNode.key)));
        interesting.add(parentNode);
    }
    
    /**
     * Create the changes of a node reported to the visitor.
     */
    private static SubtreeChange[] toChanges(@org.jetbrains.annotations.NotNull TreeNode node) {
        // Default for single possibility is to return everything
        int changedCount = 0;
        for (PathEntry entry : node.entries)
        {
            if (isChanged(entry))
            {
                changedCount++;
            }
        }

        // When no entry is changed all entries are reported; otherwise only the changed ones, e.g.
        // three entries with one removed give one change.
        int entryCount = changedCount == 0 ? node.entries.length : changedCount;
        boolean unique = changedCount == 0;
        SubtreeChange[] results = new SubtreeChange[entryCount];

        {
            int k = 0;
            for (PathEntry entry : node.entries)
            {
                if (isChanged(entry) || unique)
                {
                    String[] path = entry.path;
                    int last = path.length;
                    ContextRef fullRef = null;
                    // Copy information about the rename
                    PathEntry counterpart = entry.counterpart;
                    if (counterpart != null) {
                        String[] prevPath = counterpart.path;
                        fullRef = joinPath(prevPath);
                    }
                    // Leaf cells are the last path element; path must not be empty and the arrays
                    // must have been allocated by a cursor.
                    ObjectId leafNode = entry.nodes[last - 1];
                    ObjectType leafType = entry.types[last - 1];
                    results[k++] = new SubtreeChange(joinPath(path), fullRef,
                            leafNode, leafType, entry.renameInfo);
                }
            }
        }
        return results;
    }
    
    private static ObjectId rootOf(TreeNode node)
    {
        return node.tree.getTreeId();
    }
    
    private static void loadTree(TreeNode node, Repository2 repo)
        throws MissingObjectException
    {
        // The commit is read once per node and kept.
        if (node.tree == null)
        {
            node.tree = repo.getCommit(node.key);
        }
    }
    
    private static boolean isChanged(PathEntry entry)
    {
        PathEntry counterpart = entry.counterpart;
        // An entry counts as changed if it or its counterpart is marked removed; null counts as
        // not removed.
        return entry.removed != null && entry.removed == true
            || counterpart != null && counterpart.removed != null && counterpart.removed == true;
    }
    
    private static void addEntry(TreeNode node, PathEntry entry)
    {
        // Merge not identical parents can bring the same entry twice,
        // ignore it.
        if (findEntry(node, entry.path) != null)
        {
            return;
        }
        // The array is replaced, not changed in place, so loops already iterating the old array do
        // not see the new entry.
        PathEntry[] newEntries = new PathEntry[node.entries.length + 1];
        System.arraycopy(node.entries, 0, newEntries, 0, node.entries.length);
        newEntries[newEntries.length - 1] = entry;
        node.entries = newEntries;
    }
    
    @Nullable
    private static PathEntry findEntry(TreeNode node, String[] path)
    {
        for (PathEntry entry : node.entries)
        {
            if (Arrays.equals(entry.path, path))
            {
                return entry;
            }
        }
        return null;
    }
    
    private static boolean isResolvable(
            PathEntry toResolve, TreeNode init, TreeEntryReader source)
        throws GitException
    {
        PathCursor visitKey = new PathCursor(toResolve, rootOf(init), source);
        for (int i = 0; i < visitKey.path.length; i++)
        {
            // Stops at the first missing element; deeper ones are not loaded.
            if (visitKey.getNode(i) == null)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Follow the first parents of the node up to renameDepth steps and find
     * the commit where the path exists or where it was renamed.
     *
     * @return List of commits with the path entries to follow in them, or null
     *         if nothing was found.
     */
    @Nullable
    private static List searchRenames(@org.jetbrains.annotations.NotNull TreeNode node, @org.jetbrains.annotations.NotNull PathEntry lastKnown,
                                      @Nullable RenameDetector renameDetector, @org.jetbrains.annotations.NotNull Repository2 repository,
                                      int renameDepth, @org.jetbrains.annotations.NotNull Counter counter, @org.jetbrains.annotations.NotNull RenameMode mode,
                                      @org.jetbrains.annotations.NotNull TreeEntryReader source)
        throws GitException
    {
        List results = null;
        ObjectId parentKey = null;
        // A depth of 0 disables the search.
        if (renameDepth == 0)
        {
            return null;
        }
        
        results = new ArrayList();
        parentKey = node.getKey();
        
        // Runs renameDepth + 1 steps, one first parent per step; every step compares against this
        // node's tree, not against the previous step.
        for (int i = 0; i <= renameDepth; i++)
        {
            CommitInfo4 commit = repository.getTree(parentKey);
            // A root commit ends the search without a result, discarding the collected steps.
            if (commit.getParentCount() == 0)
            {
                // No parent - so rename cannot follow
                return null;
            }
            parentKey = commit.getParents().getFirst();

            PathEntry entry2 = new PathEntry(lastKnown.path);
            commit = repository.getTree(parentKey);
            ChangeKind kind =
                compareAt(new PathCursor(lastKnown, rootOf(node), source),
                        new PathCursor(entry2, commit.getTreeId(), source), 0);

            if (kind != ChangeKind.ADDITION) // File found!
            {
                // The path exists in this ancestor (changed or unchanged), which ends the chain.
                results.add(new ApiPair(parentKey, entry2));
                return results;
            }

            ApiPair result =
                detectRename(lastKnown, rootOf(node), commit.getTreeId(),
                    renameDetector, counter, mode);
            if (result != null)
            {
                // The renamed path is recorded without its RenameInfo.
                results.add(new ApiPair(parentKey, new PathEntry((String[]) result.first)));
                return results;
            }

            // Not found in this ancestor either; it keeps the same path and the search goes one
            // parent further.
            results.add(new ApiPair(parentKey, entry2));
        }
        // No match within the depth; the collected steps are discarded.
        return null;
    }

    /**
     * Check whether both paths differ in their subtree roots.
     *
     * @param nodePath Subtree node.
     * @param parentPath Oldest tracked parent path.
     * @return null if files are identical.
     * @throws GitException
     */
    @Nullable
    private static ChangeKind compareAt
        (@org.jetbrains.annotations.NotNull PathCursor nodePath,
         @org.jetbrains.annotations.NotNull PathCursor parentPath, int depth)
        throws GitException
        {
        // Entries never vanish nor appear from thin air!
        // This does not hold for initial entries matched from parent nodes:
        //
        //     M, M2 entries
        //   1 M
        //   | |\ A/
        //   | | |- f
        //   | |/  |- f
        //   | M2  |- f - not existing in top level
        //   | |\
        //   | | 1
        //   | | |\ A/
        //   | | | |- f
        //   | | | |  -- will isChanged if we consider entries above 1_
        //   | | 1_
        //   | |/
        //   | M2_
        //   |/
        //   1_
        // 
        Assertions.check(depth < nodePath.path.length && depth < parentPath.path.length);
            
        // Walks the path from depth downward. Equal id and type at a level means the whole subtree
        // below is identical, so the result is null (no change).
        ObjectId nnode = nodePath.getNode(depth);
        ObjectId pnode = parentPath.getNode(depth);

        boolean same = Objects.equals(nnode, pnode) &&
            Objects.equals(nodePath.getType(depth), parentPath.getType(depth));
        if (same)
        {
            // All is same until that level
            parentPath.copyFrom(nodePath, depth);
            // Deeper cells of the parent cursor are taken from the node cursor instead of being
            // loaded again.
            return null;
        }
        // Fully loaded - compare full paths, one is relative to another
        if (depth == nodePath.path.length - 1 || depth == parentPath.path.length - 1)
        {
            // At the last element of either path: missing in the parent is an addition, missing in
            // the node a deletion, both present a change. Both missing was already caught as
            // equal.
            if (pnode == null)
            {
                return ChangeKind.ADDITION;
            }
            if (nnode == null)
            {
                return ChangeKind.DELETION;
            }
            // two files
            return ChangeKind.CHANGE;
        }
        
        // If at least one is a tree, then we must go deeper.
        boolean nTree =
            nnode != null && nodePath.getType(depth) == ObjectType.TREE;
        boolean pTree =
            pnode != null && parentPath.getType(depth) == ObjectType.TREE;
        
        // Neither side is a tree, e.g. a file against a missing element, so no deeper element can
        // exist in either.
        if (!nTree && !pTree)
        {
            // Same - no changes
            return null;
        }

        // For example, for a/b/c with different trees for a, the comparison continues at b; if b
        // matches, the result is null.
        return compareAt(nodePath, parentPath, depth + 1);
    }
    
    /**
     * Try to resolve rename.
     */
    @Nullable
    private static ApiPair detectRename
        (@org.jetbrains.annotations.NotNull PathEntry pathAt, @org.jetbrains.annotations.NotNull ObjectId currentRoot, @org.jetbrains.annotations.NotNull ObjectId parentKey,
                                                              @Nullable RenameDetector renameDetector, @org.jetbrains.annotations.NotNull Counter renameCount,
                                                              @org.jetbrains.annotations.NotNull RenameMode mode)
        throws GitException
    {
        // Cheap check first, is it a file mode?
        if (renameDetector == null)
        {
            return null;
        }

        // Only file and submodule leaves are considered; the last type cell must have been loaded
        // by a cursor.
        if (!isFileType(pathAt.types[pathAt.types.length - 1]))
        {
            return null;
        }

        // Counts detector calls, including those that find nothing.
        renameCount.increment();

        boolean reviseSimilarity =  mode == RenameMode.SIMILARITY;
        RenameResult rename =
            renameDetector.detect(new TreePair(parentKey, currentRoot),
                joinPath(pathAt.path), reviseSimilarity);
        
        if (rename == null)
        {
            return null;
        }
        else
        {
            // Returns the path the file had in the parent tree together with similarity and change
            // type.
            return new ApiPair
                (rename.getOldPath().getSegments(),
                 new RenameInfo(rename.getSimilarity(), rename.getChangeType()));
        }
    }

    /**
     * Try to resolve deleted path using moved path detection.
     */
    @Nullable
    private static String[] detectMovedPath
        (@org.jetbrains.annotations.NotNull PathEntry pathAt, @org.jetbrains.annotations.NotNull TreeNode current, @org.jetbrains.annotations.NotNull TreeNode parent,
                                                              @Nullable RenameDetector renameDetector, @org.jetbrains.annotations.NotNull Counter renameCount)
        throws GitException
    {
        // Cheap check first, is it a file mode?
        if (renameDetector == null)
        {
            return null;
        }

        if (!isFileType(pathAt.types[pathAt.types.length - 1]))
        {
            return null;
        }

        renameCount.increment();

        // The tree pair is ordered parent to current; the new path lies in this commit's tree.
        RenameResult rename =
            renameDetector.detectMove(new TreePair(rootOf(parent), rootOf(current)),
                    joinPath(pathAt.path));

        if (rename == null)
        {
            return null;
        }
        else
        {
            // Path of the moved file in the current tree.
            return rename.getNewPath().getSegments();
        }
    }

    @Nullable
    private static ChangeKind maxKind(@Nullable ChangeKind l, @Nullable ChangeKind r) {
        // Ranking is null < CHANGE < ADDITION < DELETION; on a tie the left argument is kept.
        return kindRank(l) >= kindRank(r) ? l : r;
    }

    private static int kindRank(@Nullable ChangeKind l) {
        if (l == null) {
            return 0;
        } else  {
            switch (l) {
                case CHANGE:
                    return 1;
                case ADDITION:
                    return 2;
                case DELETION:
                    return 3;
                default:
                    // Only the three compare results are expected here; any other kind throws.
                    throw new GitRuntimeException();
            }
        }
    }

    private static boolean isFileType(@Nullable ObjectType type)
    {
        // Files and submodule links only
        return type == ObjectType.REGULAR_FILE || type == ObjectType.EXECUTABLE_FILE
                || type == ObjectType.GITLINK;
    }
}
