package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column of a table that writes the text of its cells into a {@link LogEntry} and can sort the rows.
 * Each column implements one of the three ways to write a cell.
 */
public abstract class SortableColumnBase<T> {
  @NotNull
  private final String title;
  @NotNull
  private TextHighlighter highlighter = TextHighlighter.DEFAULT;

  protected SortableColumnBase(@NotNull String title) {
    this.title = title;
  }

  @NotNull
  public String getTitle() {
    return title;
  }

  public void setHighlighter(@NotNull TextHighlighter highlighter) {
    this.highlighter = highlighter;
  }

  public abstract int compare(@NotNull T item1, @NotNull T item2, boolean descending);

  /**
   * Writes the cell of the item.
   */
  protected void paint(@NotNull T item, @NotNull LogEntry entry) {
    appendValue(item, entry);
  }

  protected void appendValue(@NotNull T item, @NotNull LogEntry entry) {
    renderCell(item, entry);
  }

  protected void renderCell(@NotNull T item, @NotNull LogEntry entry) {
  }

  /** Sets the styled text into the layout of a cell. */
  protected void drawText(@NotNull StyledTextBuilder text, @NotNull TextLayout layout, @NotNull Event event) {
    text.applyTo(layout, event);
  }

  protected void drawPlain(@NotNull StyledTextBuilder text, @NotNull TextLayout layout, @NotNull Event event) {
    drawText(text, layout, event);
  }

  /** Draws the prefix and the rest at x, the prefix shortened at its start where both don't fit into the width. */
  protected void drawTruncated(@NotNull StyledTextBuilder prefix, @NotNull StyledTextBuilder rest, int x, int width,
                               @NotNull TextLayout layout, @NotNull Event event) {
    StyledTextBuilder.drawTruncated(prefix, rest, x, width, layout, event);
  }

  protected void drawPlain(@NotNull StyledTextBuilder prefix, @NotNull StyledTextBuilder rest, int x, int width,
                           @NotNull TextLayout layout, @NotNull Event event) {
    drawTruncated(prefix, rest, x, width, layout, event);
  }

  /** The glyph painted before the item's text, null for none. */
  @Nullable
  protected CellLayout createCell(@NotNull T item) {
    return null;
  }

  /** The width the item's glyph takes. */
  protected int measureWidth(@NotNull T item) {
    final CellLayout cell = createCell(item);
    return cell != null ? cell.getWidth() : 0;
  }

  /** Sets the item's text into the layout. */
  protected void measureCell(@NotNull T item, @NotNull TextLayout layout, @NotNull Event event) {
    layout.setText(getFullName(item));
  }

  /** Paints the item's text at x, y. */
  protected void paintRef(@NotNull T item, int x, int y, int availableWidth, int clientWidth, @NotNull TextLayout layout,
                          @NotNull GC gc, @NotNull Event event) {
    measureCell(item, layout, event);
    layout.draw(gc, x, y);
  }

  /** The width the text of the layout needs in a cell of the given height. */
  protected int measureText(int height, @NotNull TextLayout layout) {
    return layout.getBounds().width;
  }

  /** The width the text of the layout needs, at most the client width. */
  protected int fitWidth(int clientWidth, @NotNull TextLayout layout) {
    return Math.min(layout.getBounds().width, clientWidth);
  }

  public void fillTooltip(@NotNull T item, int x, @NotNull LogEntry entry) {
    entry.append(getFullName(item));
  }

  @NotNull
  public String getFullName(@NotNull T item) {
    return String.valueOf(item);
  }
}
