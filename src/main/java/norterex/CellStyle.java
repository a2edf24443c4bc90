/*
 * Immutable bundle of cell drawing settings: a highlight flag, a color, a GraphStyle, up to three
 * CellLayout pieces and a width. The middle and right pieces may be null, and RefsLabelDrawer
 * passes width on to RefLabelDrawer.drawRefBox.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

public class CellStyle {
  public final boolean highlighted;
  public final GraphStyle colors;
  public final Color color;
  public final CellLayout leftDrawable;
  public final @Nullable CellLayout middleDrawable;
  public final @Nullable CellLayout rightDrawable;
  public final int width;

  /**
   * The argument order puts color before colors, unlike the field order, so callers must match the
   * parameter list.
   */
  public CellStyle(boolean highlighted, Color color, GraphStyle colors, CellLayout leftDrawable, @Nullable CellLayout middleDrawable, @Nullable CellLayout rightDrawable, int width) {
    this.highlighted = highlighted;
    this.color = color;
    this.colors = colors;
    this.leftDrawable = leftDrawable;
    this.middleDrawable = middleDrawable;
    this.rightDrawable = rightDrawable;
    this.width = width;
  }
}
