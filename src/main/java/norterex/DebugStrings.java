package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Texts for debug logging.
 */
final class DebugStrings {
    private DebugStrings() {
    }

    /** Tells objects apart that are equal but not the same, e.g. " @1b6d3586". */
    @NotNull
    static String identity(@Nullable Object object) {
        return object != null ? " @" + Integer.toHexString(System.identityHashCode(object)) : " @null";
    }
}
