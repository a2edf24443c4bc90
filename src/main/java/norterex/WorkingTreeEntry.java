package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A row of a working copy list: the repository node it stands for.
 */
public interface WorkingTreeEntry {
    /**
     * Each row stands for exactly one node, never null.
     */
    @NotNull
    NodeHandle getNode();
}
