/*
 * Base for graph dot styles. Subclasses implement draw, while the static helpers compute sizes and
 * line widths and draw a small cross marker. Shared instances of each concrete style are held as
 * constants, alongside the bold-dot preference.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

public abstract class EdgeStyle {

  public abstract void draw(org.eclipse.swt.graphics.GC gc, int x, int y, int size, Color arrowColor, Color textColor, FontVariant render, TransformHelper refsLabel);

  public static boolean isLargeSize(int size) {
    return (size >= 24);
  }

  /**
   * The size is one sixth of the dot size, rounded, with a floor of 4. For example, dot size 30
   * gives 5 and dot size 12 gives 4.
   */
  public static int computeSize(int dotSize) {
    return Math.max(4, MathUtils.round(dotSize / 6.0));
  }

  static void drawCrossDot(int x, int y, int size, org.eclipse.swt.graphics.GC gc) {
    // cx is the marker radius, half the size minus a third of it, never below 2. For example, size
    // 12 gives 6 - 4 = 2 and size 30 gives 15 - 10 = 5.
    int cx = Math.max(2, size / 2 - size / 3);
    // The center moves to cx inside the bottom-right corner of the size box, so the marker sits in
    // that corner.
    x += size - cx;
    y += size - cx;

    // A filled circle plus a horizontal and a vertical stroke through its center make up the
    // cross.
    gc.fillOval(x - cx, y - cx, 2 * cx, 2 * cx);
    gc.drawLine(x - cx, y, x + cx, y);
    gc.drawLine(x, y - cx, x, y + cx);
  }

  private static void drawHorizontalLine(org.eclipse.swt.graphics.GC gc, int x1, int x2, int y) {
    gc.drawLine(x1 - x2, y, x1 + x2 + 1, y);
  }

  /**
   * Returns 3 when the flag is true and 2 otherwise.
   */
  static int lineWidthFor(boolean render) {
    int dotSize = 2;
    if (render) {
      ++dotSize;
    }
    return dotSize;
  }

  static final com.miratra.q.core.prop.BooleanProp boldHoleProp = new DotBoldHoleProp();
  public static final EdgeStyle emptyStyle = new EmptyDotStyle();
  public static final EdgeStyle diagonalStyle = new SlashDotStyle();
  public static final EdgeStyle plainStyle = new PlainDotStyle();
  public static final EdgeStyle ringStyle = new RingDotStyle();
  public static final EdgeStyle squareStyle = new SquareDotStyle();
  public static final EdgeStyle crossStyle = new CrossDotStyle();
  public static final EdgeStyle filledStyle = new FilledDotStyle();
  public static final EdgeStyle hollowStyle = new HollowDotStyle();

}
