/*
 * Draws dots only in the overlay pass, after setting both colors and the line width; the underlay
 * pass draws nothing.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

/** A filled dot with a small cross at its lower right. */
class CrossDotStyle extends DotRenderer {

  @Override
  protected void drawUnderlay(org.eclipse.swt.graphics.GC gc, int cellX, int cellY, int centerX, int centerY, int lineWidth, Color dotColor, boolean haloSetting, boolean hollowDot) {
  }

  @Override
  protected void drawOverlay(org.eclipse.swt.graphics.GC gc, int cellX, int cellY, int centerX, int centerY, int lineWidth, Color dotColor, boolean haloSetting, boolean hollowDot) {
    gc.setBackground(dotColor);
    gc.setForeground(dotColor);
    gc.setLineWidth(lineWidth);
    // Passes twice the center's offset from cellX, e.g. cellX 10 and centerX 16 give 12.
    drawCrossDot(cellX, cellY, 2 * (centerX - cellX), gc);
  }
}
