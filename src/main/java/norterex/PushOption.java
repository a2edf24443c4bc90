package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The option to push right after committing.
 */
abstract class PushOption {
    /** @return where to push, or null if the user cancelled or there is no remote */
    @Nullable
    abstract PushTarget getPushTarget();
}
