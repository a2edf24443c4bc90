/*
 * An Undoable attached to a parent UndoContext that carries one boolean, fixed at construction and
 * read through isFlagged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class BooleanFlaggedEntry extends Undoable {
  private final boolean flag;

  public BooleanFlaggedEntry(final boolean flag, @NotNull UndoContext parent) {
    super(parent);
    this.flag = flag;
  }

  public boolean isFlagged() {
    return flag;
  }
}
