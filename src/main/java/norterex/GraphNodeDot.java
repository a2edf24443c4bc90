/*
 * Builds and paints a small marker for a ref that has a working file. create picks the marker
 * color from the working file's status using the graph style's hover, selection or focus color,
 * and places the marker one diameter into the lane. When there is no working file, the color is
 * null and the lane offset is zero, and paint then draws nothing.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GraphNodeDot {
  /**
   * Zero means no marker; otherwise it equals the diameter that was passed to create.
   */
  private final int laneOffset;
  private final int row;
  private final int diameter;
  @NotNull
  private final org.eclipse.swt.graphics.GC gc;
  @Nullable
  private final Color color;

  /**
   * The exceptions name parameter positions 2, 3 and 4, which are refInfo, gc and style.
   */
  public static GraphNodeDot create(int row, int diameter, @NotNull RefLabelInfo refInfo, @NotNull org.eclipse.swt.graphics.GC gc, @NotNull GraphStyle style) {
    if (refInfo == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else if (gc == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    } else if (style == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
    } else {
      WorkingFile workingFile = refInfo.getWorkingFile();
      int laneOffset;
      Color color;
      // Only refs with a working file get a marker; its status selects one of three style colors.
      if (workingFile != null) {
        laneOffset = diameter;
        color = switch (workingFile.getStatus()) {
          case unclear -> style.getHoverColor();
          case clean -> style.getSelectionColor();
          case modified -> style.getFocusColor();
          default -> throw new MatchException(null, null);
        };
      } else {
        laneOffset = 0;
        color = null;
      }

      return new GraphNodeDot(laneOffset, row, diameter, gc, color);
    }
  }

  public GraphNodeDot(int laneOffset, int row, int diameter, @NotNull org.eclipse.swt.graphics.GC gc, @Nullable Color color) {
    if (gc == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    } else {
      this.laneOffset = laneOffset;
      this.row = row;
      this.diameter = diameter;
      this.gc = gc;
      this.color = color;
    }
  }

  /**
   * With a zero lane offset the result is always 0; otherwise xOffset is converted by subtracting
   * the offset, so xOffset 30 with an offset of 12 gives 18.
   */
  public int toLocalX(int xOffset) {
    return this.laneOffset == 0 ? 0 : xOffset - this.laneOffset;
  }

  public int getLaneOffset() {
    return this.laneOffset;
  }

  /**
   * Draws two concentric ovals: an outer one in whatever background the GC currently holds, then
   * an inner one in the marker color.
   */
  public void paint(int xOffset) {
    if (this.color != null) {
      int x = this.toLocalX(xOffset);
      int y = ColumnCell.offsetRight(this.row);
      boolean large = PaintStyle.isLargeSize(this.diameter);
      int radius = this.diameter / 2;
      // The inner radius is at least 3. For example, diameter 24 gives round(4.0) = 4, while
      // diameter 12 gives round(2.0) = 2, which is raised to 3.
      int inner = Math.max(3, MathUtils.round(this.diameter / 6.0));
      int cx = x + radius;
      // Large sizes move the center down one pixel and widen the outer ring from 2 to 5 pixels
      // beyond the inner radius.
      int cy = large ? y + radius + 1 : y + radius;
      int outer = inner + (large ? 5 : 2);
      // The extra +1 in width and height makes the oval span from cx - r to cx + r inclusive.
      this.gc.fillOval(cx - outer, cy - outer, 2 * outer + 1, 2 * outer + 1);
      this.gc.setBackground(this.color);
      this.gc.fillOval(cx - inner, cy - inner, 2 * inner + 1, 2 * inner + 1);
    }
  }
}
