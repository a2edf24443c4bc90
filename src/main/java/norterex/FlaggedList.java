/*
 * Pairs an untyped list with a boolean flag, both fixed at construction.
 */
package norterex;

import java.util.List;

/**
 * A list together with a flag.
 */
public final class FlaggedList {

  /**
   * The list is stored by reference, not copied.
   */
  public FlaggedList(List items, boolean flagged) {
    this.items = items;
    this.flagged = flagged;
  }

  public List getItems() {
    return items;
  }

  public boolean isFlagged() {
    return flagged;
  }

  private final List items;
  private final boolean flagged;

}
