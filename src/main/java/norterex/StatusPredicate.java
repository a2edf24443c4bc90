package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tests a file by its status and how it changed in the index and in the working tree.
 */
@FunctionalInterface
public interface StatusPredicate {
    /**
     * status may be null; both change kinds are always given.
     */
    boolean test(@Nullable StatusCode status, @NotNull ChangeKind indexChange, @NotNull ChangeKind treeChange);
}
