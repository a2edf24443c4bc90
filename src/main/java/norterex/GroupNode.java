/*
 * Folder node keyed by its path, placed directly under a root node; its depth is always one more
 * than its parent's.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class GroupNode extends RefNode {
    @NotNull
    public final ContextRef key;

    // Life cycle

    public GroupNode(@NotNull final ContextRef key, @NotNull final RefNode parent) {
        super(parent, parent.depth + 1, RefTree.GROUP_KIND);
        this.key = key;
    }

    // Overridden methods
    @Override
    public String toString() {
        return "Group(" + key + ')';
    }
}
