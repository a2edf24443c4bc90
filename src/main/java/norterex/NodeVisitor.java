package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides for each commit of a graph walk how the walk treats it.
 */
public interface NodeVisitor {
    /**
     * Must return a verdict for every commit it gets, never null.
     */
    @NotNull
    Verdict classify(@NotNull CommitGraphNode node, @NotNull WalkState state) throws GitException;
}
