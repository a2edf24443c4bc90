package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The rows of the files to commit, as the commit view of a window lists them.
 */
public interface CommitList {
    /** The row of the item, -1 if the list does not show it. */
    int indexOf(@NotNull Object item);

    /** The row that shows the file of the node, -1 if there is none. */
    int indexOfNode(@NotNull NodeHandle node);
}
