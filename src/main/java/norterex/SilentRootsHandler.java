/*
 * Handler that ignores failed walk-only-roots checks, so walks over unseen roots continue.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SilentRootsHandler extends WalkOnlyRootsHandler {
  SilentRootsHandler(String name) {
    super(name);
  }

  @Override
  public void handle(@NotNull ClosedException e) {
  }

}
