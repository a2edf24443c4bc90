package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Something shown on a view that can be removed from it again.
 */
interface Detachable {
    void detach(@Nullable Object reason);
}
