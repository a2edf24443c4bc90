/*
 * Adapts RefLabelDrawer to a ref label and its row, and adds drawing helpers that each set the GC
 * colour they need before drawing; subclasses do the layout and choose the drawing order.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Draws the label of a ref in a row of the graph: a rounded box with the ref's name and its decorations.
 */
public abstract class RefRenderer extends RefLabelDrawer {
  private int layoutWidth;
  /** Whether the text was cut to fit. */
  protected boolean truncated;

  protected RefRenderer(@NotNull RefLabelInfo ref, @NotNull String refName, @NotNull RefSource row, @Nullable CellStyle theme, int width) {
    // The row is cast to CommitRefRow, so any other RefSource type fails with a ClassCastException
    // at construction.
    super(ref, refName, (CommitRefRow) row, theme, width);
  }

  @NotNull
  public RefLabelInfo getRefInfo() {
    return getRef();
  }

  @NotNull
  public CommitRefRow getRow() {
    return getModel();
  }

  protected void setHorizontalBounds(int x, int availWidth) {
    // Turns a start and a width into a start and an end; for example, x 10 and width 50 give 10 to
    // 60.
    setStartEnd(x, x + availWidth);
  }

  protected void setLayoutWidth(int layoutWidth) {
    this.layoutWidth = layoutWidth;
  }

  @NotNull
  protected Color getTextColor(@NotNull CellStyle style) {
    return style.colors.getTextColor(getRow(), true);
  }

  protected int crossWidth(int lineWidth) {
    // For example, a line width of 2 gives 9.
    return 4 * lineWidth + 1;
  }

  protected void fillBackground(int left, int right, int top, int height, int radius, @NotNull Color color, @NotNull GC gc) {
    gc.setBackground(color);
    // SWT takes a width rather than a right edge, and uses the radius as both arc width and arc
    // height.
    gc.fillRoundRectangle(left, top, right - left, height, radius, radius);
  }

  protected void drawFrame(int left, int right, int top, int height, int radius, int lineWidth, @NotNull Color color, @NotNull GC gc) {
    gc.setForeground(color);
    gc.setLineWidth(lineWidth);
    gc.drawRoundRectangle(left, top, right - left, height, radius, radius);
    // Resets the line width to 0 so that later drawing with the same GC is not drawn thick.
    gc.setLineWidth(0);
  }

  protected void drawSeparator(int left, int top, int areaWidth, int height, @NotNull GC gc, @NotNull Color color) {
    gc.setForeground(color);
    // Draws a vertical line at left plus areaWidth, covering the full height.
    gc.drawLine(left + areaWidth, top, left + areaWidth, top + height);
  }
}
