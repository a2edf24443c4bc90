/*
 * A dot renderer whose underlay and overlay hooks both draw nothing, leaving only what the base
 * DotRenderer paints.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

class FilledDotStyle extends DotRenderer {

  @Override
  protected void drawUnderlay(org.eclipse.swt.graphics.GC gc, int cellX, int cellY, int centerX, int centerY, int lineWidth, Color dotColor, boolean haloSetting, boolean hollowDot) {
  }

  @Override
  protected void drawOverlay(org.eclipse.swt.graphics.GC gc, int cellX, int cellY, int centerX, int centerY, int lineWidth, Color dotColor, boolean haloSetting, boolean hollowDot) {
  }
}
