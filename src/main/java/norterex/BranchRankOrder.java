/*
 * Gives each commit a lane rank taken from its ahead/behind state, using four ranks fixed at
 * construction; LaneLayout works these ranks out for each layout and passes this ordering to its
 * LaneSorter.
 */
package norterex;

class BranchRankOrder implements LaneRanker<BranchCommit>
{
    private final int auxiliaryRank;
    private final int aheadRank;
    private final int behindRank;
    private final int commonRank;

    protected BranchRankOrder(int auxiliaryRank, int aheadRank, int behindRank, int commonRank)
    {
        this.auxiliaryRank = auxiliaryRank;
        this.aheadRank = aheadRank;
        this.behindRank = behindRank;
        this.commonRank = commonRank;
    }

    @Override
    public int compare(BranchCommit a, BranchCommit b)
    {
        return 0;
    }

    @Override
    public int rank(BranchCommit commit)
    {
        AheadBehindState state = commit.getState();
        return switch (state) {
            case AUXILIARY -> auxiliaryRank;
            case AHEAD -> aheadRank;
            // Incoming commits are behind commits split out by LaneLayout, so they share the
            // behind lane's rank.
            case BEHIND, INCOMING -> behindRank;
            case COMMON -> commonRank;
        };
    }
}
