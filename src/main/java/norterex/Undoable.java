package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What an operation records so that it can be undone, in the context of the view it was run from.
 */
public abstract class Undoable {
  @NotNull private final UndoContext context;

  protected Undoable(@NotNull UndoContext context) {
    this.context = context;
  }

  @NotNull
  public UndoContext getContext() {
    return context;
  }
}
