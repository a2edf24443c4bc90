/*
 * Leaf holding one ref, its optional badge and the key it is shown under. The caller picks the
 * depth, which must exceed the parent's depth as RefNode asserts.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefLeafNode extends RefNode {
    @NotNull
    public final RefData ref;
    @Nullable
    public final BadgeWrapper display;
    @NotNull
    public final ContextRef refKey;

    // Life cycle

    public RefLeafNode(@NotNull final RefData ref, @Nullable final BadgeWrapper display, @NotNull final ContextRef refKey, final int depth, @NotNull final RefNode parent) {
        super(parent, depth, RefTree.REF_KIND);
        this.ref = ref;
        this.display = display;
        this.refKey = refKey;
    }

    // Overridden methods
    @Override
    public String toString() {
        return "Ref(" + ref.getBranch() + ')';
    }
}
