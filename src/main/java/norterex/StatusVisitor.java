package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Visits the nodes of the status tree of a refresh job with their file entries.
 */
@FunctionalInterface
public interface StatusVisitor {
  /**
   * @param entries      the entries of the node that pass the filter
   * @param otherEntries the entries of the node that do not
   * @return whether to go on below the node
   */
  boolean visit(@NotNull Object node, @NotNull List<WorkingTreeFile> entries, @NotNull List<WorkingTreeFile> otherEntries, @Nullable Object parent);
}
