package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A block of the lines of the combined (center) view of a diff: the lines from {@code from} to {@code targetFrom}
 * show the old text, those up to {@code targetTo} (exclusive) the new one.
 */
final class SideBlock {
  private final int index;
  private final int from;
  private final int targetFrom;
  private final int targetTo;
  @NotNull
  private final LineChangeType type;
  @Nullable
  private final BlockWrapper source;

  SideBlock(int index, int from, int targetFrom, int targetTo, @NotNull LineChangeType type, @Nullable BlockWrapper source) {
    this.index = index;
    this.from = from;
    this.targetFrom = targetFrom;
    this.targetTo = targetTo;
    this.type = type;
    this.source = source;
  }

  int getIndex() {
    return index;
  }

  int getFrom() {
    return from;
  }

  @NotNull
  LineChangeType getType() {
    return type;
  }

  @Nullable
  BlockWrapper getSource() {
    return source;
  }

  @Override
  public String toString() {
    return index + ":[" + from + "-" + targetFrom + "-" + targetTo + ") " + type;
  }
}
