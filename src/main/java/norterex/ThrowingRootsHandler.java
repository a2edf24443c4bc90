/*
 * Handler that turns a failed walk-only-roots check into a thrown ClosedException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ThrowingRootsHandler extends WalkOnlyRootsHandler {

  ThrowingRootsHandler(String name) {
    super(name);
  }

  @Override
  public void handle(@NotNull ClosedException e) {
    throw e;
  }

}
