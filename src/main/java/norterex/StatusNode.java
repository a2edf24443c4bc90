package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A node of the status tree of a refresh job: the repository whose files it holds.
 */
public final class StatusNode {
  @NotNull
  private final RefreshEntry node;

  /**
   * The entry is kept as given and returned unchanged.
   */
  public StatusNode(@NotNull RefreshEntry node) {
    this.node = node;
  }

  @NotNull
  public RefreshEntry getNode() {
    return node;
  }
}
