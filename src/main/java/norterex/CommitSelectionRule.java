package norterex;

import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Selects the graph rows of the given commits, or of the commit following the given parent.
 */
final class CommitSelectionRule implements Predicate<CommitChange> {
  @NotNull private final Set<ObjectId> ids;
  @Nullable private final ObjectId parentId;

  CommitSelectionRule(@NotNull Set<ObjectId> ids, @Nullable ObjectId parentId) {
    this.ids = Set.copyOf(ids);
    this.parentId = parentId;
  }

  CommitSelectionRule(@NotNull ObjectId id, @Nullable ObjectId parentId) {
    this(Set.of(id), parentId);
  }

  @Override
  public boolean test(@NotNull CommitChange commit) {
    final ObjectId id = commit.getId();
    return id != null && (ids.contains(id) || parentId != null && parentId.equals(id));
  }
}
