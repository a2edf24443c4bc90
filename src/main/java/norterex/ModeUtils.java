/*
 * Maps a Git file mode to its object type by handing it to ObjectType.fromMode.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Conversions of Git file modes.
 */
public final class ModeUtils {
    private ModeUtils() {
    }

    @NotNull
    public static ObjectType toObjectType(int mode) {
        return ObjectType.fromMode(mode);
    }
}
