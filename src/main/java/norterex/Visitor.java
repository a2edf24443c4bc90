package norterex;

import java.util.List;

/**
 * Main subtree walking function signature.
 */
public interface Visitor
{
    /**
     * Return true to continue the walk or false to stop it.
     * @param parent Node that is visited
     * @param changes Changes made in the node (summary of all changes
     *                that happen between parents and the target node).
     * @param children List of parent nodes that will be visited next.
     * @param forceTopLevel Indicates that this node is important, should be included.
     *                      This is set for first parent when merge commits are folded
     *                      so that the graph doesn't leave information out, or when
     *                      the element got deleted.
     *                      
     * @return true if node processing should continue, false to terminate.
     */
    boolean visit(@org.jetbrains.annotations.NotNull Object parent,
                         SubtreeChange[] changes, @org.jetbrains.annotations.NotNull List children, boolean forceTopLevel);
}
