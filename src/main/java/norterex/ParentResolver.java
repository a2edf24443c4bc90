package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the syntax in which a compare shows the texts of two revisions.
 */
public interface ParentResolver {
    /** A null revision stands for the working tree. */
    @NotNull
    ParentRef resolve(@Nullable Revision left, @Nullable Revision right);
}
