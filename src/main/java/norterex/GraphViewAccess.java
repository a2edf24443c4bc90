package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the actions of the log access to the commit graph of its view.
 */
final class GraphViewAccess {
  @NotNull final LogModel graphView;

  GraphViewAccess(@NotNull LogModel graphView) {
    this.graphView = graphView;
  }
}
