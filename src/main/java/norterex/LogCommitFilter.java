/*
 * Supplies refs for the log graph from a LogRootManager, optionally forcing one extra root id into
 * every commit's ref set, and reports no flags for any commit.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

class LogCommitFilter extends CommitFilterBase {

    final LogRootManager roots;
    final ObjectId extraRoot;

    LogCommitFilter(LogLoadTask task, Set set, boolean includeRoots, Set excluded, final LogRootManager roots, final ObjectId extraRoot) {
        super(set, includeRoots, excluded);
        this.roots = roots;
        this.extraRoot = extraRoot;
    }

    @Override
    public LogRefs getRefs(CommitId commit) {
        // Without an extra root the manager's refs pass through unchanged; with one, the ref ids
        // gain that root, the head ids shrink to this commit's head id alone, and the branches are
        // kept.
        LogRefs refs = roots.computeRefs(commit);
        if (extraRoot != null) {
            Set heads = Lists.union(new Collection[]{refs.getRefIds(), Collections.singleton(extraRoot)});
            Set headIds = Lists.asSet(new ObjectId[] {commit.getHeadId()});
            refs = new LogRefs(heads, headIds, refs.getBranches());
        }

        return refs;
    }

    @Override
    public LogFlags getFlags(CommitId commit) {
        // No commit is ever flagged by this filter.
        return LogFlags.NONE;
    }

}
