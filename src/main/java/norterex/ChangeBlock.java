/*
 * Immutable block that pairs a line range on the left with one on the right, plus its change type
 * and an optional source; getFrom and getTo pick the range of the side asked for.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A block of the displayed lines of both sides of a diff; the ends are exclusive.
 */
final class ChangeBlock {
  private final int index;
  /**
   * Because the ends are exclusive, an empty side has from equal to to; for example, leftFrom 4
   * with leftTo 4 holds no left line.
   */
  private final int leftFrom;
  private final int leftTo;
  private final int rightFrom;
  private final int rightTo;
  @NotNull
  private final LineChangeType type;
  @Nullable
  private final BlockWrapper source;

  ChangeBlock(int index, int leftFrom, int leftTo, int rightFrom, int rightTo, @NotNull LineChangeType type, @Nullable BlockWrapper source) {
    this.index = index;
    this.leftFrom = leftFrom;
    this.leftTo = leftTo;
    this.rightFrom = rightFrom;
    this.rightTo = rightTo;
    this.type = type;
    this.source = source;
  }

  int getIndex() {
    return index;
  }

  int getLeftFrom() {
    return leftFrom;
  }

  int getLeftTo() {
    return leftTo;
  }

  int getRightFrom() {
    return rightFrom;
  }

  int getRightTo() {
    return rightTo;
  }

  int getFrom(@NotNull DiffSide side) {
    return side.isLeft() ? leftFrom : rightFrom;
  }

  int getTo(@NotNull DiffSide side) {
    return side.isLeft() ? leftTo : rightTo;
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
    // For example, 2:[4-4)->[4-6) followed by the type.
    return index + ":[" + leftFrom + "-" + leftTo + ")->[" + rightFrom + "-" + rightTo + ") " + type;
  }
}
