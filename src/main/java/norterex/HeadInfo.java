package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What HEAD of a repository points to, as the views show it.
 */
public interface HeadInfo {
    /** The ref HEAD points to: a branch, or the commit itself when HEAD is detached. */
    interface HeadRef extends Ref {
        boolean isDetached();
    }

    @NotNull
    HeadRef getRef();

    /** How the branch HEAD points to stands to the branch it tracks. */
    @NotNull
    HeadTracking getTracking();

    @NotNull
    default HeadRef getHead() {
        return getRef();
    }

    @NotNull
    default HeadRef getState() {
        return getRef();
    }
}
