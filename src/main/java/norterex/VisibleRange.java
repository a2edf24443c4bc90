package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which commits of a repository model the graph shows: those of the given refs, or of HEAD only.
 */
final class VisibleRange {
  @NotNull final RepositoryModel model;
  @Nullable final Set<Branch> refs;
  final boolean headOnly;
  final boolean internalActions;

  VisibleRange(@NotNull RepositoryModel model, @Nullable Set<Branch> refs, boolean headOnly, boolean internalActions) {
    this.model = model;
    this.refs = refs;
    this.headOnly = headOnly;
    this.internalActions = internalActions;
  }
}
