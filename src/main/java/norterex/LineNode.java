package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A piece of a changed block's text. A leaf covers the columns from {@link #position()} to {@link #length()} (exclusive)
 * of the block's line {@link #offset()}; a segment groups the leaves of one matched fragment, and its parent is the
 * segment of the same fragment on the other side.
 */
final class LineNode {
  private final int offset;
  private final int position;
  private final int length;
  private final List<LineNode> children;
  @Nullable
  private LineNode parent;
  @Nullable
  private LineNode segment;

  private LineNode(int offset, int position, int length, @NotNull List<LineNode> children) {
    this.offset = offset;
    this.position = position;
    this.length = length;
    this.children = children;
  }

  @NotNull
  static LineNode leaf(int offset, int position, int end) {
    return new LineNode(offset, position, end, Collections.emptyList());
  }

  /** A segment of the given leaves, which must not be empty. */
  @NotNull
  static LineNode segment(@NotNull List<LineNode> leaves) {
    final LineNode segment = new LineNode(leaves.getFirst().offset, leaves.getFirst().position, leaves.getLast().length, new ArrayList<>(leaves));
    for (LineNode leaf : leaves) {
      leaf.segment = segment;
    }
    return segment;
  }

  /** Joins the segments of one fragment on both sides. */
  static void link(@NotNull LineNode segment, @NotNull LineNode counterpart) {
    segment.parent = counterpart;
    counterpart.parent = segment;
  }

  public int offset() {
    return offset;
  }

  public int position() {
    return position;
  }

  public int length() {
    return length;
  }

  @NotNull
  public LineNode segment() {
    return segment != null ? segment : this;
  }

  @NotNull
  public LineNode parent() {
    return parent != null ? parent : this;
  }

  @NotNull
  public LineNode first() {
    return children.isEmpty() ? this : children.getFirst();
  }

  @NotNull
  public LineNode last() {
    return children.isEmpty() ? this : children.getLast();
  }
}
