package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A branch or tag shown in the ref list, and the checks the renderers make on refs.
 */
public abstract class RefPredicates extends RefData {

    /** Whether the ref is the local branch HEAD points to. */
    public static boolean isCurrent(@NotNull RefData ref) {
        return ref instanceof LocalRef local && local.isHead();
    }

    /** Whether the ref is HEAD or the branch it points to. */
    public static boolean isHeadRef(@NotNull RefData ref) {
        return isCurrent(ref) || ref.getBranch().isHead();
    }

    /** The commit the ref points to. */
    @NotNull
    public CommitInfo4 getTarget() {
        return getCommit();
    }

    /** The commit the ref points to, as a hosting service names it. */
    @NotNull
    public HostedCommit getObject() {
        return new HostedCommit(getCommit().getId());
    }
}
