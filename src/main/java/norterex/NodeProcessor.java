/*
 * Per-node walk callback whose boolean result goes back to the walker.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeProcessor {
    boolean process(@NotNull CommitGraphNode node, @NotNull WalkState state) throws GitException;
}
