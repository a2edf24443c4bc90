package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Draws the label of a ref in a row of the graph: a rounded box with the ref's name and its decorations.
 */
public abstract class RefRenderer {
  private static final int MARGIN = 1;
  private static final String ELLIPSIS = "\u2026";

  @NotNull private final RefInfo2 ref;
  @NotNull private final String refName;
  @NotNull private final RefSource row;
  @Nullable private final CellStyle theme;
  private final int width;
  private int start;
  private int end;
  private int stop;
  private int layoutWidth;
  /** Whether the text was cut to fit. */
  protected boolean truncated;
  protected boolean highlighted;

  /**
   * @param width the height of the row, which the label sizes follow
   */
  protected RefRenderer(@NotNull RefInfo2 ref, @NotNull String refName, @NotNull RefSource row, @Nullable CellStyle theme, int width) {
    this.ref = ref;
    this.refName = refName;
    this.row = row;
    this.theme = theme;
    this.width = width;
  }

  /**
   * Lays out and paints the label at x, y.
   *
   * @return the x position where the label ends
   */
  public abstract int layoutCell(int x, int y, int availWidth, boolean paintUnderline, CellStyle style, GC gc);

  @NotNull
  public RefInfo2 getRef() {
    return ref;
  }

  @NotNull
  public RefInfo2 getRefInfo() {
    return ref;
  }

  @NotNull
  public String getRefName() {
    return refName;
  }

  @NotNull
  public CommitRefRow getRow() {
    return (CommitRefRow) row;
  }

  @Nullable
  public CellStyle getTheme() {
    return theme;
  }

  public int getWidth() {
    return width;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }

  public int getStop() {
    return stop;
  }

  public void setStartEnd(int start, int end) {
    this.start = start;
    this.end = end;
  }

  public void setStop(int stop) {
    this.stop = stop;
  }

  protected void setHorizontalBounds(int x, int availWidth) {
    setStartEnd(x, x + availWidth);
  }

  protected void setLayoutWidth(int layoutWidth) {
    this.layoutWidth = layoutWidth;
  }

  @NotNull
  protected String displayName() {
    return refName;
  }

  protected boolean isLocal() {
    return !ref.isRemote() && !ref.isTag();
  }

  @Nullable
  protected Color pickColor(@NotNull RefInfo2 info, @NotNull GraphStyle colors) {
    return colors.getLinkColor(info, null);
  }

  @Nullable
  protected Color colorOf(@NotNull RefInfo2 info) {
    return theme != null ? pickColor(info, theme.colors) : null;
  }

  @Nullable
  protected Color refColor() {
    return colorOf(ref);
  }

  @Nullable
  protected Color fillColor() {
    return theme != null && theme.highlighted ? theme.color : null;
  }

  @NotNull
  protected Color getTextColor(@NotNull CellStyle style) {
    return style.colors.getTextColor(getRow(), true);
  }

  protected int textWidth(@NotNull String text, @NotNull GC gc) {
    return gc.textExtent(text).x;
  }

  /** Width of the icon area of a label drawn with the given line width. */
  protected int paddedWidth(int lineWidth) {
    return 6 * lineWidth;
  }

  protected int crossWidth(int lineWidth) {
    return 4 * lineWidth + 1;
  }

  /** Top of the box in a row starting at y. */
  protected int offsetRight(int y) {
    return y + MARGIN;
  }

  /** Height of the box in a row of the given height. */
  protected int offsetLeft(int rowHeight) {
    return rowHeight - 2 * MARGIN;
  }

  /** Corner radius of a box of the given height. */
  protected int paddingFor(int height) {
    return Math.max(2, height / 3);
  }

  protected void fillBackground(int left, int right, int top, int height, int radius, @NotNull Color color, @NotNull GC gc) {
    gc.setBackground(color);
    gc.fillRoundRectangle(left, top, right - left, height, radius, radius);
  }

  protected void fillRoundBox(int left, int right, int top, int height, int radius, @NotNull Color color, @NotNull GC gc) {
    fillBackground(left, right, top, height, radius, color, gc);
  }

  protected void drawFrame(int left, int right, int top, int height, int radius, int lineWidth, @NotNull Color color, @NotNull GC gc) {
    gc.setForeground(color);
    gc.setLineWidth(lineWidth);
    gc.drawRoundRectangle(left, top, right - left, height, radius, radius);
    gc.setLineWidth(0);
  }

  protected void strokeRoundBox(int left, int right, int top, int height, int radius, int lineWidth, @NotNull Color color, @NotNull GC gc) {
    drawFrame(left, right, top, height, radius, lineWidth, color, gc);
  }

  protected void fillBar(int left, int top, int barWidth, int height, @NotNull GC gc, @NotNull Color color) {
    gc.setBackground(color);
    gc.fillRectangle(left, top, barWidth, height + 1);
  }

  protected void drawSeparator(int left, int top, int areaWidth, int height, @NotNull GC gc, @NotNull Color color) {
    gc.setForeground(color);
    gc.drawLine(left + areaWidth, top, left + areaWidth, top + height);
  }

  /**
   * Draws the text vertically centred in the row, cut with an ellipsis at the end of the label's bounds.
   *
   * @return whether the text had to be cut
   */
  protected boolean drawText(@NotNull GC gc, int x, int y, int rowHeight, int textHeight, @NotNull String text) {
    String shown = text;
    boolean cut = false;
    if (end > start && x + textWidth(shown, gc) > end) {
      cut = true;
      while (!shown.isEmpty() && x + textWidth(shown + ELLIPSIS, gc) > end) {
        shown = shown.substring(0, shown.length() - 1);
      }
      shown += ELLIPSIS;
    }
    gc.drawText(shown, x, y + (rowHeight - textHeight) / 2, true);
    return cut;
  }

  /**
   * Draws a plus for added and a minus for deleted lines, side by side.
   */
  protected void drawMarkers(int x, int y, int areaWidth, int height, int lineWidth, @NotNull Color color,
                             @Nullable Integer added, @Nullable Integer deleted, @NotNull GC gc) {
    gc.setForeground(color);
    gc.setLineWidth(lineWidth);
    final int half = Math.max(1, areaWidth / 2);
    final int arm = Math.max(1, half / 2 - lineWidth);
    final int middle = y + height / 2;
    if (added != null && added > 0) {
      final int cx = x + half / 2;
      gc.drawLine(cx - arm, middle, cx + arm, middle);
      gc.drawLine(cx, middle - arm, cx, middle + arm);
    }
    if (deleted != null && deleted > 0) {
      final int cx = x + half + half / 2;
      gc.drawLine(cx - arm, middle, cx + arm, middle);
    }
    gc.setLineWidth(0);
  }

  /**
   * Draws a cross; {@code leftOnly} and {@code rightOnly} draw only the left or right half of it.
   */
  protected void drawCross(int x, int y, int crossWidth, int height, int lineWidth, @NotNull Color color,
                           boolean leftOnly, boolean rightOnly, @NotNull GC gc) {
    gc.setForeground(color);
    gc.setLineWidth(lineWidth);
    final int top = y + (height - crossWidth) / 2;
    final int middleX = x + crossWidth / 2;
    final int middleY = top + crossWidth / 2;
    if (!rightOnly) {
      gc.drawLine(x, top, middleX, middleY);
      gc.drawLine(x, top + crossWidth, middleX, middleY);
    }
    if (!leftOnly) {
      gc.drawLine(middleX, middleY, x + crossWidth, top);
      gc.drawLine(middleX, middleY, x + crossWidth, top + crossWidth);
    }
    gc.setLineWidth(0);
  }
}
