package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A node of the refs view that an action is invoked on.
 */
public interface NodePanel {
    /** The branch badge the node shows, null when the node shows no branch. */
    @Nullable
    BadgeRenderer getBadge();
}
