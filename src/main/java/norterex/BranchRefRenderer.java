/*
 * Renders a branch reference label in a graph cell. Local branches are drawn in a bold font that
 * is derived for the call and released afterwards. Subclasses supply the actual drawing through
 * drawLabel. The static head-ref setting decides whether local branches get a triangle.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BranchRefRenderer extends RefRenderer {
  /**
   * Shared by every instance, so changing the property affects all branch labels at their next
   * draw.
   */
  private static final BooleanProperty headRefTriangleSetting = new HeadRefTriangleProperty();

  public static boolean isHeadRefTriangleEnabled() {
    return headRefTriangleSetting.getValue();
  }

  /**
   * The null checks run after the superclass constructor, so that constructor already receives the
   * arguments before any rejection; the message numbers are the zero-based parameter positions.
   */
  protected BranchRefRenderer(@NotNull RefLabelInfo refInfo, @NotNull String shortName, @NotNull RefSource source, @Nullable CellStyle style, int rowHeight) {
    super(refInfo, shortName, source, style, rowHeight);
    if (refInfo == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (shortName == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if (source == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
  }

  @Override
  public final int layoutCell(int x, int y, int availWidth, boolean paintUnderline, CellStyle style, org.eclipse.swt.graphics.GC gc) {
    // The horizontal bounds are recorded before drawing, and the width returned by drawLabel is
    // stored as the layout width.
    this.setHorizontalBounds(x, availWidth);
    String name = this.displayName();
    Color refColor = this.refColor();
    Color fillColor = this.fillColor();
    Color textColor = this.getTextColor(style);
    // The explicit fill color takes precedence, and the ref color is used when no fill color is
    // given.
    Color fill = fillColor != null ? fillColor : refColor;
    Font font = gc.getFont();
    Font font1 = font;
    // For a non-local ref, font1 stays the same object as font, so drawLabel gets the same font
    // for both its normal and bold arguments.
    if (this.isLocal()) {
      font1 = GcState.deriveBoldFont(font);
    }

    // The finally block runs even if drawLabel throws, so the derived bold font is never leaked.
    try {
      int result = this.drawLabel(x, y, availWidth, style, gc, name, fill, refColor, textColor, font, font1);
      setLayoutWidth(result);
      return result;
    } finally {
      // The GC font is restored and the bold font disposed only when one was actually derived, so
      // the caller's own font is never disposed.
      if (font1 != font) {
        gc.setFont(font);
        font1.dispose();
      }

    }
  }

  /**
   * A triangle is drawn only for local refs, and only while the head-ref triangle property is
   * true.
   */
  protected final boolean shouldDrawTriangle() {
    return this.isLocal() && isHeadRefTriangleEnabled();
  }

  /**
   * Returns the width the label used; layoutCell stores this value and passes it on as its own
   * result.
   */
  protected abstract int drawLabel(int x, int y, int availWidth, @NotNull CellStyle style, org.eclipse.swt.graphics.GC gc, String text, @Nullable Color fillColor, @Nullable Color refColor, Color textColor, Font font, Font boldFont);
}
