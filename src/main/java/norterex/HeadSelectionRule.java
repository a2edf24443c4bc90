/*
 * Picks rows by commit id. A row with a null id, which this rule treats as the working tree row,
 * passes only when includeWorkingTree is set. Other rows pass when their id equals headId or
 * parentId.
 */
package norterex;

import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Selects the row of HEAD, and with includeWorkingTree the working tree row above it.
 */
final class HeadSelectionRule implements Predicate<CommitChange> {
  @NotNull private final ObjectId headId;
  @Nullable private final ObjectId parentId;
  private final boolean includeWorkingTree;

  HeadSelectionRule(@NotNull ObjectId headId, @Nullable ObjectId parentId, boolean includeWorkingTree) {
    this.headId = headId;
    this.parentId = parentId;
    this.includeWorkingTree = includeWorkingTree;
  }

  @Override
  public boolean test(@NotNull CommitChange commit) {
    final ObjectId id = commit.getId();
    // Objects.equals allows parentId to be null; in that case only headId matches a commit row.
    return id == null ? includeWorkingTree : id.equals(headId) || Objects.equals(id, parentId);
  }
}
