package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Branch map manages tracking relationship between local and remote branches.
 */
public final class BranchMap
{
    /**
     * Maps of branch links.
     */
    private final Map forward;
    /**
     * Reverse index: remote branch to the set of local branches that track it, so one remote can
     * have several downstream branches.
     */
    private final Map reverse;

    /**
     * Name of single branch for the use when no link info can be found.
     */
    private final Branch localBranch;

    /**
     * Construct empty branch map.
     *
     * @param local Local branch name for single branch scenario.
     */
    public BranchMap(@org.jetbrains.annotations.NotNull Branch local)
    {
        forward = new HashMap();
        reverse = new HashMap();
        localBranch = local;
    }

    /**
     * When BranchMap is used in context when there are no explicit
     * stored configs, then the registered local branch is taken as a
     * shorthand.
     */
    public @org.jetbrains.annotations.NotNull Branch getLocalBranch()
    {
        return localBranch;
    }
    
    /**
     * Register link from a local branch to the given remote one.
     * Method will reject the link if local is not an explicit local
     * branch or remote is not explicit remote branch.
     */
    public void link(Branch local, Branch remote)
    {
        // Links that fail this check are dropped without an error, so a caller cannot tell a
        // rejected link from an accepted one.
        if (!local.isLocal() || !remote.isRemote())
        {
            return;
        }

        // Each local branch has at most one upstream; linking it again replaces the previous one
        // here.
        forward.put(local, remote);

        // The downstream set for a remote is created on its first accepted link only.
        Set rlist = (Set) reverse.get(remote);
        if (rlist == null)
        {
            rlist = new SmallSet();
            reverse.put(remote, rlist);
        }
        rlist.add(local);
    }
    
    /**
     * Lookup a tracking branch by a fully qualified local branch name.
     *
     * @param local Local branch that is searched for
     * @return null If no branch is found
     */
    @Nullable
    public Branch getUpstream(Branch local)
    {
        return (Branch) forward.get(local);
    }

    /**
     * Check whether some branch is tracked by any other registered branch.
     *
     * @param remote Remote branch that is searched for
     */
    public boolean hasDownstream(Branch remote)
    {
        Set set = (Set) reverse.get(remote);
        // A set exists only after a link was added, so a missing set and an empty one both mean no
        // downstream.
        return set != null && set.size() > 0;
    }
}
