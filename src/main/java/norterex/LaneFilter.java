/*
 * Picks the nodes of the common lane: a node must carry an ahead, behind or auxiliary kind and be
 * absent from all three key lists. A running count of nodes that also match laneFlags makes
 * results depend on the order in which nodes arrive.
 */
package norterex;

import java.util.List;

class LaneFilter implements NodeFilter
{
    final List aheadKeys;
    final List behindKeys;
    final List auxiliaryKeys;
    final KindSet laneFlags;
    final boolean singleLane;
    final GraphView context;
    // number of candidate nodes seen so far that match the lane kinds
    private int visibleCount;

    LaneFilter(List aheadKeys, List behindKeys, List auxiliaryKeys,
            KindSet laneFlags, boolean singleLane, GraphView context)
    {
        this.aheadKeys = aheadKeys;
        this.behindKeys = behindKeys;
        this.auxiliaryKeys = auxiliaryKeys;
        this.laneFlags = laneFlags;
        this.singleLane = singleLane;
        this.context = context;
    }

    @Override
    public boolean accept(FilterNode node)
    {
        KindSet kindFlags = node.getKinds();
        boolean candidate = (kindFlags.contains(Kind.AHEAD) || kindFlags.contains(Kind.BEHIND)
                || kindFlags.contains(Kind.AUXILIARY))
                && !aheadKeys.contains(node.getId())
                && !behindKeys.contains(node.getId())
                && !auxiliaryKeys.contains(node.getId());
        boolean showable = candidate && kindFlags.matches(laneFlags);
        // The count rises before any return, so a matching node uses up a slot even when it is
        // rejected below.
        visibleCount += showable ? 1 : 0;
        if (!candidate)
            return false;
        if (!showable)
            return true;
        // Single-lane mode admits the first getMaxLanes matching nodes; with a maximum of 2, the
        // third is rejected.
        if (singleLane)
            return visibleCount <= context.getMaxLanes();
        // Otherwise only the first matching node can pass, and only when at least two of its
        // children share a kind with laneFlags.
        if (visibleCount > 1)
            return false;
        int matchCount = 0;
        List children = node.getChildren();
        for (FilterNode child : (List<FilterNode>)children)
        {
            if (child.getKinds().intersects(laneFlags))
                matchCount++;
        }
        return matchCount >= 2;
    }
}
