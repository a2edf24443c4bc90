package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks up the refs that point to the object at a path.
 */
public interface RefLookup {
    @Nullable
    NodeTagGroups getOnRefs(@NotNull ObjectPath objectPath);
}
