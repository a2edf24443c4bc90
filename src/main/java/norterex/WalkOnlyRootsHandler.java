/*
 * Strategy for failed walk-only-roots checks; NodeCache defaults to throwing, init may replace it,
 * and requireWalkOnlyRoots calls handle.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class WalkOnlyRootsHandler {
  public final static WalkOnlyRootsHandler throwing = new ThrowingRootsHandler("throws");
  public final static WalkOnlyRootsHandler silent = new SilentRootsHandler("throws");

  /**
   * Appears in NodeCache.init's log line.
   */
  final String name;

  protected WalkOnlyRootsHandler(String name) {
    this.name = name;
  }

  public abstract void handle(@NotNull ClosedException e);
}
