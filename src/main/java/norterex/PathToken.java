package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A path read from a raw diff stat and the position after its terminator.
 */
final class PathToken {
  @NotNull
  private final String path;
  private final int nextPosition;

  PathToken(@NotNull String path, int nextPosition) {
    this.path = path;
    this.nextPosition = nextPosition;
  }

  @NotNull
  String getPath() {
    return path;
  }

  int getNextPosition() {
    return nextPosition;
  }
}
