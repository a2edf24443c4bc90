package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How the rows of the graph relate to the view they are shown in: the view and whether tags are shown.
 */
final class GraphRelations {
  @NotNull final RepositoryView mode;
  final boolean tagsShown;

  GraphRelations(@NotNull RepositoryView mode, boolean tagsShown) {
    this.mode = mode;
    this.tagsShown = tagsShown;
  }
}
