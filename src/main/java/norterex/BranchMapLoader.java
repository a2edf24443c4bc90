/*
 * Builds a BranchMap from the repository's stored config, linking each "branch" subsection that
 * has a "merge" key to its upstream. The map's fallback local branch is the current head when that
 * is a local branch, otherwise Branch.DEFAULT.
 */
package norterex;

import java.util.Iterator;
import java.util.Set;

/**
 * Default branch map loader.
 */
public class BranchMapLoader
{
    /**
     * Create branch map on given repository.
     * 
     * @throws ConfigFileException
     * @throws RefException
     */
    public static BranchMap load(Repository2 repository) throws ConfigFileException,
            RefException
    {
        StoredConfig config = repository.getConfig();
        Set branchLinks = config.getSubsections("branch");
        Branch localBranch =
            (Branch) repository.getHeadState(false).first;
        // A null head or one that is not a local branch falls back to the default.
        if (localBranch == null || !localBranch.isLocal())
        {
            localBranch = Branch.DEFAULT;
        }
        BranchMap map = new BranchMap(localBranch);
        
        for (Iterator i = branchLinks.iterator(); i.hasNext(); )
        {
            String branchName = (String) i.next();
            Branch local = Branch.local(branchName);
            
            String remoteName =
                config.getString("branch", branchName, "remote");
            if (remoteName == null)
            {
                // Implicit default remote.
                remoteName = "origin";
            }
            String upstreamBranchName =
                config.getString("branch", branchName, "merge");
            if (upstreamBranchName == null)
            {
                // Subsections without a merge key have no upstream and are not linked, even if
                // they name a remote.
                continue;
            }
            
            Branch upstreamBranch = Branch.fromRef(upstreamBranchName);
            
            Branch remote;
            // Remote "." means the upstream is in this repository, so the merge ref itself is
            // converted; otherwise the remote branch is built from the remote name and the
            // upstream's short name.
            if (remoteName.equals("."))
            {
                remote = Branch.fromBranch(upstreamBranch, false);
            }
            else
            {
                remote = Branch.remote(remoteName, upstreamBranch.getShortName());
            }
            
            // link ignores pairs that are not local to remote.
            map.link(local, remote);
        }
        return map;
    }
}
