/*
 * Abstract base for rows. It stores an anchor object, returned by getOwner, that never changes.
 * Subclasses supply entry handling and image creation, and rows are selectable unless a subclass
 * overrides that.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class BaseRow implements ImageProvider {

  private final Object anchor;

  public abstract void handle(@NotNull LogEntry entry);

  protected BaseRow(Object anchor) {
    this.anchor = anchor;
  }

  public Object getOwner() {
    return anchor;
  }

  public boolean isSelectable() {
    return true;
  }

}
