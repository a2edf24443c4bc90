/*
 * Top-level tree node for one remote at depth 0 with the remote kind; the remote's folder groups
 * and refs hang under it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RemoteGroupNode extends RefNode {

    @NotNull
    public final RefStorage remote;

    // Life cycle

    public RemoteGroupNode(@NotNull final RefStorage remote, @NotNull final RefNode parent) {
        super(parent, 0, RefTree.REMOTE_KIND);
        this.remote = remote;
    }

    // Overridden methods
    @Override
    public String toString() {
        return "Remote(" + remote.getDisplayName() + ')';
    }
}
