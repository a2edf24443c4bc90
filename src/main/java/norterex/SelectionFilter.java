package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which of the selected entries an operation works on.
 */
public interface SelectionFilter extends SubmoduleOptions {
    /**
     * True includes the entry in the operation, false leaves it out.
     */
    boolean accepts(@NotNull WorkingTreeFile entry);
}
