/*
 * Collects the net indices reachable from a set of root commits and answers membership by a commit
 * change's index.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ReachableCommits {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.log");
    private final Set reachable;
    
    @NotNull
    public static ReachableCommits reachableFrom(@NotNull Set roots, @NotNull OverlapInput graph, boolean is_direct_reaching) {
        NetIndex index = graph.netIndex();
        Set set = new HashSet();
        ((Set<ObjectId>) roots).forEach((ObjectId oid) -> {
            Assert.notNull(oid);
            CommitChange commit = graph.commitChange(oid);
            if (commit != null) {
                set.add(commit.index());
                return;
            }
            Integer i = index.indexOf(oid);
            if (i != null) {
                set.add(i.intValue());
            } else {
                LOG.debug("No commit index in net for root " + oid + ".");
            }
        });
        // Makes a single pass over the nodes: a node's neighbors are added only if that node is
        // already in the set when the pass reaches it. With is_direct_reaching set, the callback
        // returns false after adding the first neighbor.
        index.forEachNode((cixQ, cix2neighbors) -> {
            if (set.contains(cixQ)) {
                cix2neighbors.iterate((cixN) -> {
                    set.add(cixN);
                    return !is_direct_reaching;
                });
            }
        });
        return new ReachableCommits(set);
    }

    private ReachableCommits(Set reachable) {
        this.reachable = reachable;
    }

    public boolean contains(@NotNull CommitChange commit) {
        return this.reachable.contains(commit.index());
    }

}
