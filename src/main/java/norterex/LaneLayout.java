/*
 * Builds the rows of a branch graph from a GraphView. It queries four disjoint lists of commit ids
 * (ahead, behind, auxiliary and common) and checks that each list puts children before parents.
 * Each id is wrapped in a BranchCommit that carries its state, labels and status, and commits are
 * then linked within each list and across lists. Each list is trimmed to a lane budget and the
 * lists are flattened into one indexed row list. A LaneSorter then orders the rows using a
 * BranchRankOrder. Links are changed in place by most helpers, so the order of linkChain,
 * connectBranches, countParentRefs and selectLanes matters.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LaneLayout
{
    /**
     * primaryFilter builds the ahead list when the graph has the BEHIND kind, and secondaryFilter
     * builds it otherwise; both pair the AHEAD kind test with a ParentFilter and differ only in
     * the parent kinds.
     */
    private static final NodeFilter primaryFilter = new AndFilter(new KindFilter(Kind.AHEAD),
            new ParentFilter(new OrFilter(new KindFilter(Kind.BEHIND), new KindFilter(Kind.AUXILIARY))));
    private static final NodeFilter secondaryFilter = new AndFilter(new KindFilter(Kind.AHEAD),
            new ParentFilter(new OrFilter(new KindFilter(Kind.ALTERNATE_BASE), new KindFilter(Kind.AUXILIARY),
                    new KindFilter(Kind.CURRENT_BRANCH))));
    private static final NodeFilter tertiaryFilter = new AndFilter(new KindFilter(Kind.BEHIND),
            new ParentFilter(new OrFilter(new KindFilter(Kind.AHEAD), new KindFilter(Kind.AUXILIARY))));
    /**
     * The result of quaternaryFilter becomes the incoming set, which buildLanes asserts is
     * contained in the behind list.
     */
    private static final NodeFilter quaternaryFilter = new AndFilter(new KindFilter(Kind.BEHIND),
            new ParentFilter(new OrFilter(new KindFilter(Kind.AHEAD), new KindFilter(Kind.AUXILIARY),
                    new KindFilter(Kind.INCOMING_BASE))));
    private static final NodeFilter quinaryFilter = new AndFilter(new KindFilter(Kind.AUXILIARY),
            new ParentFilter(new OrFilter(new KindFilter(Kind.AHEAD), new KindFilter(Kind.BEHIND))));
    /**
     * rootFilter is used only by buildLabels to place the on-branch label; reachableFilter decides
     * which ahead commits are flagged reachable.
     */
    private static final NodeFilter rootFilter = new AndFilter(new KindFilter(Kind.CURRENT_BRANCH, Kind.AHEAD));
    private static final NodeFilter reachableFilter = new KindFilter(Kind.REACHABLE);

    public static @NotNull List buildLanes(GraphView ctx,
            CommitSource commitSource,
            int maxAhead,
            int maxBehind,
            int maxAuxiliary,
            int maxCommon,
            IncomingMode incomingMode,
            boolean showRemoteBehindOnly)
    {
        KindSet kindFlags = ctx.getKinds();
        // The choice of ahead filter depends on whether the whole graph has any BEHIND commits.
        List ahead = kindFlags.contains(Kind.BEHIND) ? ctx.query(Collections.singleton(Kind.AHEAD), primaryFilter)
                : ctx.query(Collections.singleton(Kind.AHEAD), secondaryFilter);
        List behind = ctx.query(Collections.singleton(Kind.BEHIND), tertiaryFilter);
        List auxiliary = ctx.query(Collections.singleton(Kind.AUXILIARY), quinaryFilter);
        Set incomingSet = new HashSet(ctx.query(Collections.singleton(Kind.BEHIND), quaternaryFilter));
        Set reachableSet = new HashSet(ctx.query(Collections.singleton(Kind.AHEAD), reachableFilter));
        // Common nodes are matched against the graph's kinds plus the base and reachable kinds.
        // CURRENT_BRANCH is added only when showRemoteBehindOnly is false, and the same flag
        // switches LaneFilter into single-lane mode.
        KindSet commonKinds = KindSet.combine(kindFlags, Kind.ALTERNATE_BASE, Kind.INCOMING_BASE, Kind.REACHABLE);
        if (!showRemoteBehindOnly)
            commonKinds = KindSet.combine(commonKinds, Kind.CURRENT_BRANCH);
        // The three lists queried above are passed in so that LaneFilter keeps their ids out of
        // the common list; this is why common is queried last.
        List common = ctx.query(Arrays.asList(Kind.AHEAD, Kind.BEHIND, Kind.AUXILIARY, Kind.CURRENT_BRANCH),
                new LaneFilter(ahead, behind, auxiliary, commonKinds, showRemoteBehindOnly, ctx));
        // These are preconditions on the query results: the four lists are pairwise disjoint,
        // every incoming id is also a behind id, and each list puts a commit before any of its
        // parents that appear in the same list.
        Assertions.assertTrue(new HashSet(behind).containsAll(incomingSet));
        Assertions.assertTrue(!overlaps(ahead, behind));
        Assertions.assertTrue(!overlaps(ahead, auxiliary));
        Assertions.assertTrue(!overlaps(ahead, common));
        Assertions.assertTrue(!overlaps(behind, auxiliary));
        Assertions.assertTrue(!overlaps(behind, common));
        Assertions.assertTrue(!overlaps(auxiliary, common));
        checkOrder(auxiliary, ctx);
        checkOrder(ahead, ctx);
        checkOrder(common, ctx);
        checkOrder(behind, ctx);
        Map groupsByState = new HashMap();
        groupsByState.put(AheadBehindState.AHEAD, ahead);
        groupsByState.put(AheadBehindState.BEHIND, behind);
        groupsByState.put(AheadBehindState.COMMON, common);
        groupsByState.put(AheadBehindState.AUXILIARY, auxiliary);
        Map labelMap = buildLabels(ctx.getHead(), ctx.getLocal(), ctx.getRemote(), ctx.getUpstream(), ctx);
        Map branchObjectsByState = new HashMap();
        LabelIndex labelIndex = ctx.getLabels();
        SyncStateProvider syncStateProvider = ctx.getSyncStates();
        // BranchCommits are built for each state in this fixed order, and each list keeps the
        // child-before-parent order checked above.
        for (AheadBehindState state : Arrays.asList(AheadBehindState.AUXILIARY, AheadBehindState.AHEAD,
                AheadBehindState.BEHIND, AheadBehindState.COMMON))
        {
            List objects = new ArrayList();
            branchObjectsByState.put(state, objects);
            List objectIds = (List)groupsByState.get(state);
            for (ObjectId objectId : (List<ObjectId>)objectIds)
            {
                // A behind id that is in the incoming set is marked INCOMING; BranchRankOrder
                // still gives it the behind lane.
                AheadBehindState effectiveState = state == AheadBehindState.BEHIND && incomingSet.contains(objectId)
                        ? AheadBehindState.INCOMING : state;
                SyncState syncState = syncStateProvider.findSyncState(objectId);
                List labels = (List)labelMap.get(objectId);
                boolean isHead = objectId.equals(ctx.getHeadId());
                MergeSides mergeSides = ctx.getMergeSides(objectId);
                PushState pushState = ctx.getPushState(objectId);
                CommitVerdict verdict = ctx.getVerdict(objectId);
                // Every commit must have merge sides or the assertion fails; a commit without
                // labels gets an empty list rather than null.
                objects.add(new BranchCommit(commitSource, ctx.getNode(objectId), effectiveState, verdict, pushState,
                        syncState, isHead, reachableSet.contains(objectId),
                        labels != null ? labels : Collections.emptyList(), ctx.getOrder(objectId),
                        labelIndex.forId(objectId), Assertions
                            .assertNotNull(mergeSides)));
            }
        }
        // Indexes the commits of all four lists by object id, so linkChain can link a list's last
        // commit to a parent that lies in any list.
        Map commitById = indexCommits(Arrays.asList(
                (List)branchObjectsByState.get(AheadBehindState.AUXILIARY),
                (List)branchObjectsByState.get(AheadBehindState.AHEAD),
                (List)branchObjectsByState.get(AheadBehindState.BEHIND),
                (List)branchObjectsByState.get(AheadBehindState.COMMON)));
        // Each list is chained internally before any cross-list linking, because connectBranches
        // reads these links to skip targets that a source list's tail already reaches.
        linkChain((List)branchObjectsByState.get(AheadBehindState.AHEAD), commitById);
        linkChain((List)branchObjectsByState.get(AheadBehindState.BEHIND), commitById);
        linkChain((List)branchObjectsByState.get(AheadBehindState.AUXILIARY), commitById);
        linkChain((List)branchObjectsByState.get(AheadBehindState.COMMON), commitById);
        // Links each list to its nearest target in the other lists. The pairs are common to
        // auxiliary, then ahead, behind and auxiliary, each against the two other non-common lists
        // joined with common. Each pair adds at most one link.
        connectBranches((List)branchObjectsByState.get(AheadBehindState.COMMON),
                Lists.concat((List)branchObjectsByState.get(AheadBehindState.AUXILIARY)),
                ctx);
        connectBranches((List)branchObjectsByState.get(AheadBehindState.AHEAD),
                Lists.concat((List)branchObjectsByState.get(AheadBehindState.AUXILIARY),
                        (List)branchObjectsByState.get(AheadBehindState.COMMON)),
                ctx);
        connectBranches((List)branchObjectsByState.get(AheadBehindState.AHEAD),
                Lists.concat((List)branchObjectsByState.get(AheadBehindState.BEHIND),
                        (List)branchObjectsByState.get(AheadBehindState.COMMON)),
                ctx);
        connectBranches((List)branchObjectsByState.get(AheadBehindState.BEHIND),
                Lists.concat((List)branchObjectsByState.get(AheadBehindState.AUXILIARY),
                        (List)branchObjectsByState.get(AheadBehindState.COMMON)),
                ctx);
        connectBranches((List)branchObjectsByState.get(AheadBehindState.BEHIND),
                Lists.concat((List)branchObjectsByState.get(AheadBehindState.AHEAD),
                        (List)branchObjectsByState.get(AheadBehindState.COMMON)),
                ctx);
        connectBranches((List)branchObjectsByState.get(AheadBehindState.AUXILIARY),
                Lists.concat((List)branchObjectsByState.get(AheadBehindState.AHEAD),
                        (List)branchObjectsByState.get(AheadBehindState.COMMON)),
                ctx);
        connectBranches((List)branchObjectsByState.get(AheadBehindState.AUXILIARY),
                Lists.concat((List)branchObjectsByState.get(AheadBehindState.BEHIND),
                        (List)branchObjectsByState.get(AheadBehindState.COMMON)),
                ctx);
        // Sets which behind ids may stay in the behind lane: all of them for ALL, only incoming
        // ones for INCOMING, and none otherwise. selectLanes keeps an id outside this set only
        // when it has two or more links or a parent-reference count of at least 2.
        Set incomingFixedSet;
        if (incomingMode == IncomingMode.ALL)
            incomingFixedSet = new HashSet(behind);
        else if (incomingMode == IncomingMode.INCOMING)
            incomingFixedSet = incomingSet;
        else
            incomingFixedSet = Collections.emptySet();
        // These counts are taken after all linking, so they include cross-list links.
        Map contestCountMap = countParentRefs(Arrays.asList(
                (List)branchObjectsByState.get(AheadBehindState.AUXILIARY),
                (List)branchObjectsByState.get(AheadBehindState.AHEAD),
                (List)branchObjectsByState.get(AheadBehindState.BEHIND),
                (List)branchObjectsByState.get(AheadBehindState.COMMON)));
        // Only the behind list is limited by a gap set, and null means no limit. Only common
        // passes allow=true, so its budget starts again after each forced commit.
        List auxiliaryOrder = selectLanes((List)branchObjectsByState.get(AheadBehindState.AUXILIARY), maxAuxiliary, null,
                contestCountMap, labelMap, false);
        List aheadOrder = selectLanes((List)branchObjectsByState.get(AheadBehindState.AHEAD), maxAhead, null,
                contestCountMap, labelMap, false);
        List behindOrder = selectLanes((List)branchObjectsByState.get(AheadBehindState.BEHIND), maxBehind,
                incomingFixedSet, contestCountMap, labelMap, false);
        List commonOrder = selectLanes((List)branchObjectsByState.get(AheadBehindState.COMMON), maxCommon, null,
                contestCountMap, labelMap, true);
        // The selected lists are joined in auxiliary, ahead, behind, common order, flattened, and
        // numbered by row position.
        List branchPointList = LaneFlattener.flatten(Lists.concat(auxiliaryOrder, aheadOrder, behindOrder,
                commonOrder));
        assignIndices(branchPointList);
        // In each list, the first selected commit is shown only if it has merge sides.
        adjustFirst(auxiliaryOrder);
        adjustFirst(aheadOrder);
        adjustFirst(behindOrder);
        adjustFirst(commonOrder);
        if (branchPointList.isEmpty())
            return new ArrayList();
        // The sorter works on a copy, so the extra row can be added without reaching the returned
        // list.
        List warden = new ArrayList(branchPointList);
        BranchCommit lastCommit = (BranchCommit)branchPointList.getLast();
        // the last commit still has parents: add an extra row below it for the sorter
        if (lastCommit.getNode().getHeader().size() > 0)
        {
            lastCommit.setLabelPosition(LabelPosition.below);
            // The extra row reuses the last commit's node, state and merge sides, and takes the
            // largest possible order. The last commit links to it with a false flag.
            BranchCommit wardenPoint = new BranchCommit(lastCommit.getSource(), lastCommit.getNode(), lastCommit
                    .getState(), null, PushState.unknown, SyncState.NONE, false, false,
                    Collections.emptyList(), Integer.MAX_VALUE, labelIndex
                    .forId(lastCommit.getObjectId()), lastCommit.getMergeSides());
            lastCommit.linkTo(wardenPoint, false);
            warden.add(wardenPoint);
        }
        BranchRankOrder laneOrder = createLaneOrder(auxiliaryOrder, aheadOrder, behindOrder, commonOrder);
        LaneSorter sorter = new LaneSorter(new LaneVisitor(), laneOrder);
        sorter.sort(warden);
        // Clearing the last commit's links drops the link to the extra row, so the returned rows
        // never refer to it.
        lastCommit.getLinks().clear();
        lastCommit.setFinal(true);
        return branchPointList;
    }

    /**
     * Auxiliary always gets lane 0. Ahead moves to lane 1 when needsExtraLane reports that
     * auxiliary does not flow into the next list, and behind takes one more lane when it is split.
     * Example: with both true, auxiliary is 0, ahead is 1 and behind is 2.
     */
    private static @NotNull BranchRankOrder createLaneOrder(List auxiliary,
            List ahead,
            List behind,
            List common)
    {
        boolean splitBehind = isSplitNeeded(ahead, behind, common);
        boolean needsWarden = needsExtraLane(auxiliary, ahead, behind, common, splitBehind);
        int wardenOccupancy = needsWarden ? 1 : 0;
        int behindOccupancy = splitBehind ? wardenOccupancy + 1 : wardenOccupancy;
        int commonOccupancy = 0;
        // the common lane continues the lane whose last commit links to the first common commit
        if (common.size() > 0)
            if (ahead.size() > 0 && isLinkedTo((BranchCommit)ahead.getLast(), (BranchCommit)common.getFirst()))
                commonOccupancy = wardenOccupancy;
            else if (auxiliary.size() > 0
                    && isLinkedTo((BranchCommit)auxiliary.getLast(), (BranchCommit)common.getFirst()))
                commonOccupancy = 0;
            else if (behind.size() > 0 && isLinkedTo((BranchCommit)behind.getLast(), (BranchCommit)common.getFirst()))
                commonOccupancy = behindOccupancy;
            else
                commonOccupancy = wardenOccupancy;
        BranchRankOrder laneOrder = new BranchRankOrder(0, wardenOccupancy, behindOccupancy, commonOccupancy);
        return laneOrder;
    }

    /**
     * Compares by identity, so the target must be the same BranchCommit object that is stored in
     * the link, not another one with an equal id.
     */
    private static boolean isLinkedTo(BranchCommit source, BranchCommit target)
    {
        List links = source.getLinks();
        for (ApiPair link : (List<ApiPair>)links)
        {
            if (link.first == target)
                return true;
        }
        return false;
    }

    /**
     * Adds at most one link, from a source commit to the nearest target commit that the source
     * list's tail does not already reach. This sorts the targets list in place by order.
     */
    private static void connectBranches(List sources, List targets, GraphView ctx)
    {
        if (targets.isEmpty() || sources.isEmpty())
            return;
        targets.sort((Comparator<BranchCommit>)(a, b) -> Comparators.compare(a.getOrder(), b.getOrder()));
        Map targetById = new HashMap();
        Set reachableFromLast = new HashSet();
        // The reachable set starts with the first link target of the last source. The walk below
        // then adds every link of each reachable target, so targets reached through them later in
        // sort order are skipped.
        List sourceLinks = ((BranchCommit)sources.getLast()).getLinks();
        BranchCommit firstTarget = sourceLinks.size() >= 1
                ? (BranchCommit)((ApiPair)sourceLinks.getFirst()).first : null;
        reachableFromLast.add(firstTarget);
        for (BranchCommit commit : (List<BranchCommit>)targets)
        {
            if (reachableFromLast.contains(commit))
            {
                List commitLinks = commit.getLinks();
                for (ApiPair link : (List<ApiPair>)commitLinks)
                    reachableFromLast.add(link.first);
            }
            else
                targetById.put(commit.getId(), commit);
        }
        Set targetIds = targetById.keySet();
        if (targetIds.isEmpty())
            return;
        // Walks the list that ctx.query returns for the first source and the remaining target ids.
        // Each source id seen becomes closestSourceId, the first target id ends the walk, and
        // every other id adds one to distance.
        List ancestors = ctx.query(((BranchCommit)sources.getFirst()).getObjectId(), targetIds);
        ObjectId closestSourceId = null;
        ObjectId closestTargetId = null;
        int distance = 0;
        if (ancestors != null)
        {
            Set sourceIds = new HashSet();
            for (BranchCommit sourceCommit : (List<BranchCommit>)sources)
                sourceIds.add(sourceCommit.getId());
            for (ObjectId ancestorId : (List<ObjectId>)ancestors)
            {
                if (sourceIds.contains(ancestorId))
                    closestSourceId = ancestorId;
                else if (targetById.containsKey(ancestorId))
                    {
                        closestTargetId = ancestorId;
                        break;
                    } else
                        distance++;
            }
            // When the query returns a list, that list must contain both a source id and a target
            // id.
            Assertions.assertNotNull(closestSourceId);
            Assertions.assertNotNull(closestTargetId);
        }
        for (BranchCommit sourceCommit : (List<BranchCommit>)sources)
        {
            if (!Objects.equals(sourceCommit.getId(), closestSourceId))
                continue;
            BranchCommit targetCommit = (BranchCommit)targetById.get(closestTargetId);
            boolean alreadyLinked = false;
            List commitLinks = sourceCommit.getLinks();
            for (ApiPair link : (List<ApiPair>)commitLinks)
            {
                if (link.first == targetCommit)
                {
                    alreadyLinked = true;
                    break;
                }
            }
            if (!alreadyLinked)
                sourceCommit.linkTo(targetCommit, distance == 0);
            break;
        }
    }

    /**
     * Links each commit to the next one in the list with a true flag, then links the last commit
     * to its first header parent found in commitById. Example: [A, B, C] gets A→B, B→C, and C→C's
     * parent when that parent is indexed.
     */
    private static void linkChain(List commits, Map commitById)
    {
        for (int index = 1; index < commits.size(); ++index)
            ((BranchCommit)commits.get(index - 1)).linkTo((BranchCommit)commits.get(index), true);
        if (commits.size() > 0)
        {
            BranchCommit lastCommit = (BranchCommit)commits.getLast();
            linkToParent(lastCommit, lastCommit, commitById);
        }
    }

    /**
     * Always keeps a commit that has two or more links or a parent-reference count of at least 2,
     * or that is first or labelled while inside the gaps. Other commits are kept only while the
     * budget lasts and only if they are inside the gaps. Dropped commits are cut out of the links
     * of the previously kept commit.
     */
    private static List selectLanes(List sources,
            int maxLanes,
            @Nullable Set gaps,
            @NotNull Map parentCounts,
            Map branchInfoMap,
            boolean allow)
    {
        List result = new ArrayList();
        BranchCommit previous = null;
        int count = 0;
        for (int index = 0; index < sources.size(); ++index)
        {
            BranchCommit current = (BranchCommit)sources.get(index);
            ObjectId currentId = current.getId();
            List links = current.getLinks();
            Integer contests = (Integer)parentCounts.get(current);
            List branchInfos = (List)branchInfoMap.get(currentId);
            boolean hasLabels = branchInfos != null && !branchInfos.isEmpty();
            boolean inGaps = gaps == null || gaps.contains(currentId);
            if (links.size() >= 2 || contests != null && contests >= 2
                    || (index == 0 || hasLabels) && inGaps)
            {
                result.add(current);
                // With allow, a forced commit resets the count to 1, so for maxLanes 3 it can be
                // followed by two ordinary commits before drops start. Without allow, forced
                // commits also use up the budget.
                count = allow ? 1 : count + 1;
                previous = current;
                continue;
            }
            if (count >= maxLanes || !inGaps)
            {
                // the commit is dropped: redirect the previous kept commit's link past it
                if (previous != null)
                {
                    List previousLinks = previous.getLinks();
                    for (int linkIndex = 0; linkIndex < previousLinks.size(); ++linkIndex)
                    {
                        if (((ApiPair)previousLinks.get(linkIndex)).first != current)
                            continue;
                        // A dropped commit with one link is bypassed by pointing the kept commit
                        // at that link's target with a false flag; otherwise the link is removed.
                        // Because previous does not change, a run of drops is bypassed one by one:
                        // A→B→C→D with B and C dropped ends as A→D.
                        if (links.size() == 1)
                            previousLinks.set(linkIndex,
                                    new ApiPair((BranchCommit)((ApiPair)links.getFirst()).first, false));
                        else
                            previousLinks.remove(linkIndex);
                        // drop duplicate links, keeping the flag if either one had it
                        for (int a = 0; a < previousLinks.size() - 1; ++a)
                        {
                            for (int b = a + 1; b < previousLinks.size(); ++b)
                            {
                                ApiPair linkA = (ApiPair)previousLinks.get(a);
                                ApiPair linkB = (ApiPair)previousLinks.get(b);
                                if (linkA.first == linkB.first)
                                {
                                    previousLinks.remove(b);
                                    if (!(Boolean)linkA.second && (Boolean)linkB.second)
                                        previousLinks.set(a, new ApiPair((BranchCommit)linkA.first, true));
                                }
                            }
                        }
                        break;
                    }
                }
                continue;
            }
            result.add(current);
            count++;
            previous = current;
        }
        // A kept commit whose first link is flagged false gets its label below, and that link's
        // target gets its label above.
        for (BranchCommit commit : (List<BranchCommit>)result)
        {
            List links = commit.getLinks();
            if (links.size() > 0)
            {
                ApiPair link = (ApiPair)links.getFirst();
                if (!(Boolean)link.second)
                {
                    commit.setLabelPosition(LabelPosition.below);
                    ((BranchCommit)link.first).setLabelPosition(LabelPosition.above);
                }
            }
        }
        return result;
    }

    private static void adjustFirst(List commits)
    {
        if (commits.isEmpty())
            return;
        BranchCommit first = (BranchCommit)commits.getFirst();
        first.setShown(!first.getMergeSides().isEmpty());
    }

    /**
     * Lists are indexed in the given order, so a repeated id would keep the later commit;
     * buildLanes asserts that ids do not repeat.
     */
    private static Map indexCommits(List lists)
    {
        Map commitById = new HashMap();
        for (List list : (List<List>)lists)
        {
            for (BranchCommit commit : (List<BranchCommit>)list)
                commitById.put(commit.getObjectId(), commit);
        }
        return commitById;
    }

    /**
     * Counts references to each link target, keyed by the BranchCommit object: a first link adds 1
     * and each later link adds 2. Example: a commit that is the first link of two commits, or the
     * second link of one commit, reaches 2.
     */
    private static Map countParentRefs(List lists)
    {
        Map parentRefCount = new HashMap();
        for (List list : (List<List>)lists)
        {
            for (BranchCommit commit : (List<BranchCommit>)list)
            {
                List links = commit.getLinks();
                for (int idx = 0; idx < links.size(); ++idx)
                {
                    ApiPair link = (ApiPair)links.get(idx);
                    Integer count = (Integer)parentRefCount.get(link.first);
                    if (count == null)
                        count = 0;
                    count += idx == 0 ? 1 : 2;
                    parentRefCount.put((BranchCommit)link.first, count);
                }
            }
        }
        return parentRefCount;
    }

    private static void assignIndices(List commits)
    {
        for (int index = 0; index < commits.size(); ++index)
            ((BranchCommit)commits.get(index)).setIndex(index);
    }

    /**
     * Asserts that each id comes before every parent of it that appears in the same list; parents
     * outside the list are ignored. Example: [C, B, A] with A the parent of B passes, since index
     * 1 is less than 2.
     */
    private static void checkOrder(@Nullable List commitIds, GraphView ctx)
    {
        if (commitIds == null)
            return;
        Map indexById = new HashMap();
        for (int index = 0; index < commitIds.size(); ++index)
            indexById.put(commitIds.get(index), index);
        for (ObjectId commitId : (List<ObjectId>)commitIds)
        {
            List header = ctx.getNode(commitId).getHeader();
            for (ObjectId parentId : (List<ObjectId>)header)
            {
                Integer parentIndex = (Integer)indexById.get(parentId);
                if (parentIndex == null)
                    continue;
                Assertions.assertTrue(((Integer)indexById.get(commitId)).intValue() < parentIndex.intValue());
            }
        }
    }

    /**
     * Adds one link from anchor to the first header parent found in commitById, flagged true when
     * anchor is the commit itself. A null anchor or a commit with no parents adds nothing.
     */
    private static void linkToParent(@Nullable BranchCommit anchor,
            @NotNull BranchCommit commit,
            @NotNull Map commitById)
    {
        if (anchor == null)
            return;
        List header = commit.getNode().getHeader();
        if (header.isEmpty())
            return;
        for (ObjectId parentId : (List<ObjectId>)header)
        {
            BranchCommit parentCommit = (BranchCommit)commitById.get(parentId);
            if (parentCommit != null)
            {
                anchor.linkTo(parentCommit, anchor == commit);
                break;
            }
        }
    }

    /**
     * Behind needs its own lane only when behind and common are both non-empty and either ahead is
     * non-empty or the last behind commit does not link to the first common one.
     */
    private static boolean isSplitNeeded(List ahead, List behind, List common)
    {
        if (behind.isEmpty() || common.isEmpty())
            return false;
        if (ahead.size() > 0)
            return true;
        return !hasParentLink(behind, common);
    }

    /**
     * True when auxiliary is non-empty and its last commit does not link to the first commit of
     * the next non-empty list among ahead, behind and common. If auxiliary does not link into a
     * split behind list, common is checked instead. With auxiliary alone the result is true.
     */
    private static boolean needsExtraLane(List auxiliary,
            List ahead,
            List behind,
            List common,
            boolean behindOpen)
    {
        if (auxiliary == null || auxiliary.isEmpty())
            return false;
        if (ahead.size() > 0)
            return !hasParentLink(auxiliary, ahead);
        if (behind.size() > 0)
        {
            if (hasParentLink(auxiliary, behind))
                return false;
            if (!behindOpen)
                return true;
        }
        if (common.size() > 0)
            return !hasParentLink(auxiliary, common);
        return true;
    }

    /**
     * An empty list on either side counts as linked; otherwise the last commit of from must link
     * to the very object that is first in to.
     */
    private static boolean hasParentLink(List from, List to)
    {
        if (from.isEmpty() || to.isEmpty())
            return true;
        List fromLinks = ((BranchCommit)from.getLast()).getLinks();
        for (ApiPair link : (List<ApiPair>)fromLinks)
        {
            if (link.first == to.getFirst())
                return true;
        }
        return false;
    }

    /**
     * Returns labels keyed by object id, and an empty map when HEAD does not resolve. An
     * unresolved local gives a bare HEAD label. Otherwise local and remote get separate labels, or
     * one combined label when remote equals the auxiliary argument and both resolve to the same
     * id.
     */
    private static Map buildLabels(@Nullable Branch local,
            @Nullable Branch remote,
            @Nullable Branch auxiliary,
            @Nullable Branch main,
            @NotNull GraphView ctx)
    {
        HashMap labelsByObjectId = new HashMap();
        ObjectId headObjectId = ctx.resolve(Branch.HEAD);
        if (headObjectId == null)
            return labelsByObjectId;
        ObjectId localMainObjectId = local != null ? ctx.resolve(local) : null;
        String localMainName = local != null ? local.getName() : null;
        if (localMainObjectId == null)
            addLabel(headObjectId, new DrawContext(GraphRefLabel.of(Branch.HEAD, true, false), "HEAD",
                    null, null, null, null, null, null, false), labelsByObjectId);
        else if (remote != null)
        {
            ObjectId remoteMainObjectId = ctx.resolve(remote);
            // A remote-type branch is named by its identity, which must not be null; any other
            // branch uses its short name.
            String remoteMainName = remote.isRemote() ? (Assertions.assertNotNull(remote
                    .getIdentity())).getName() : remote.getShortName();
            if (!Objects.equals(remote, auxiliary))
            {
                addLabel(remoteMainObjectId, new DrawContext(GraphRefLabel.of(remote, false, false), remoteMainName,
                        null, null, null, null, null, null, false), labelsByObjectId);
                addLabel(localMainObjectId, new DrawContext(GraphRefLabel.of(local, true, false), localMainName,
                        null, null, null, null, null, null, false), labelsByObjectId);
            } else if (Objects.equals(remoteMainObjectId, localMainObjectId))
                addLabel(localMainObjectId, new DrawContext(null, null,
                        GraphRefLabel.of(local, true, false), localMainName, GraphRefLabel.of(remote, false, false),
                        remoteMainName, null, null, false), labelsByObjectId);
            else
            {
                addLabel(localMainObjectId, new DrawContext(null, null,
                        GraphRefLabel.of(local, true, false), localMainName, null, null, null, null, false),
                        labelsByObjectId);
                addLabel(remoteMainObjectId, new DrawContext(null, null,
                        null, null, GraphRefLabel.of(remote, false, false), remoteMainName, null, null, false),
                        labelsByObjectId);
            }
        } else
            addLabel(localMainObjectId, new DrawContext(GraphRefLabel.of(local, true, false), localMainName, null,
                    null, null, null, null, null, false), labelsByObjectId);
        ObjectId mainObjectId = main != null ? ctx.resolve(main) : null;
        if (mainObjectId != null && !Objects.equals(local, main) && !Objects.equals(remote,
                main))
            addLabel(mainObjectId, new DrawContext(GraphRefLabel.of(main, false, true), main
                    .getName(), null, null, null, null, null, null, false), labelsByObjectId);
        Branch currentBranch = ctx.getCurrentBranch();
        // The on-branch root label is looked for only when a current branch exists and differs
        // from main. It is added only when the root differs from the main commit.
        List onCurrentRoots = currentBranch != null && !Objects.equals(main, currentBranch) ? ctx
                .query(Collections.singleton(Kind.CURRENT_BRANCH), rootFilter) : null;
        ObjectId rootObjectId = onCurrentRoots != null && onCurrentRoots.size() > 0 ? (ObjectId)onCurrentRoots
                .getFirst() : null;
        if (rootObjectId != null && !Objects.equals(rootObjectId, mainObjectId))
        {
            String onCurrentText = "<on " + currentBranch.getShortName() + ">";
            addLabel(rootObjectId, new DrawContext(GraphRefLabel.of(onCurrentText), onCurrentText, null, null, null,
                    null, null, null, false), labelsByObjectId);
        }
        return labelsByObjectId;
    }

    private static void addLabel(@Nullable ObjectId objectId,
            @NotNull DrawContext label,
            @NotNull Map labelsByObjectId)
    {
        if (objectId == null)
            return;
        // Null ids are ignored, and the labels for one id build up in call order.
        List list = (List)labelsByObjectId.computeIfAbsent(objectId,
                key -> new ArrayList());
        list.add(label);
    }

    private static boolean overlaps(@NotNull List setA, @NotNull List setB)
    {
        HashSet keysA = new HashSet(setA);
        HashSet keysB = new HashSet(setB);
        return Lists.intersects(keysA, keysB) || Lists.intersects(keysB, keysA);
    }
}
