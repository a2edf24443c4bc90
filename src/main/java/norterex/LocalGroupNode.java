/*
 * Top-level section node with a display title and a kind chosen by the caller, fixed at depth 0;
 * toString reports "Local" for any title.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LocalGroupNode extends RefNode {
    public final String title;

    // Life cycle

    public LocalGroupNode(@NotNull final String title, final int kind, @NotNull final RefNode parent) {
        super(parent, 0, kind);
        this.title = title;
    }

    // Overridden methods
    @Override
    public String toString() {
        return "Local";
    }
}
