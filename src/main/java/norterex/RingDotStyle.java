/*
 * Draws a filled dot at the ring's center. Its radius is half the width lineWidthFor returns, plus
 * one; for example, width 4 gives radius 3 and a 6-pixel oval.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

/** A ring with a small dot in its center. */
class RingDotStyle extends HollowDotStyle {

  @Override
  protected void drawOverlay(org.eclipse.swt.graphics.GC gc, int cellX, int cellY, int centerX, int centerY, int lineWidth, Color dotColor, boolean haloSetting, boolean hollowDot) {
    int radius = lineWidthFor(haloSetting) / 2 + 1;
    gc.setBackground(dotColor);
    gc.fillOval(centerX - radius, centerY - radius, 2 * radius, 2 * radius);
  }
}
