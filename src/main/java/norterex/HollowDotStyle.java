/*
 * Marks the dots it draws as hollow for the DotRenderer base, and its underlay and overlay hooks
 * draw nothing.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

class HollowDotStyle extends DotRenderer {

  @Override
  protected boolean isHollow() {
    return true;
  }

  @Override
  protected void drawUnderlay(org.eclipse.swt.graphics.GC gc, int cellX, int cellY, int centerX, int centerY, int lineWidth, Color dotColor, boolean haloSetting, boolean hollowDot) {
  }

  @Override
  protected void drawOverlay(org.eclipse.swt.graphics.GC gc, int cellX, int cellY, int centerX, int centerY, int lineWidth, Color dotColor, boolean haloSetting, boolean hollowDot) {
  }
}
