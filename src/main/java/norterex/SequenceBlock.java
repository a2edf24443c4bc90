package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A changed block of a diff: the lines of the left and of the right text, both ends inclusive (an empty side has its
 * end one before its start), and the group of lines each side belongs to.
 */
public final class SequenceBlock {
  private final int leftFrom;
  private final int leftTo;
  private final int rightFrom;
  private final int rightTo;
  private final int leftGroup;
  private final int rightGroup;

  public SequenceBlock(int leftFrom, int leftTo, int rightFrom, int rightTo) {
    this(leftFrom, leftTo, rightFrom, rightTo, 0, 0);
  }

  public SequenceBlock(int leftFrom, int leftTo, int rightFrom, int rightTo, int leftGroup, int rightGroup) {
    this.leftFrom = leftFrom;
    this.leftTo = leftTo;
    this.rightFrom = rightFrom;
    this.rightTo = rightTo;
    this.leftGroup = leftGroup;
    this.rightGroup = rightGroup;
  }

  public int getLeftFrom() {
    return leftFrom;
  }

  public int getLeftTo() {
    return leftTo;
  }

  public int getRightFrom() {
    return rightFrom;
  }

  public int getRightTo() {
    return rightTo;
  }

  public int leftStart() {
    return leftFrom;
  }

  public int leftEnd() {
    return leftTo;
  }

  public int rightStart() {
    return rightFrom;
  }

  public int rightEnd() {
    return rightTo;
  }

  public int startLine(@NotNull DiffSide side) {
    return side == DiffSide.LEFT ? leftFrom : rightFrom;
  }

  public int endLine(@NotNull DiffSide side) {
    return side == DiffSide.LEFT ? leftTo : rightTo;
  }

  public int group(@NotNull DiffSide side) {
    return side == DiffSide.LEFT ? leftGroup : rightGroup;
  }

  @Override
  public String toString() {
    return "[" + leftFrom + "-" + leftTo + "] -> [" + rightFrom + "-" + rightTo + "]";
  }
}
