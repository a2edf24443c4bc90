/*
 * Dot renderer whose underlay and overlay hooks both do nothing, so this style adds no drawing of
 * its own to what its base renders.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

class EmptyDotStyle extends DotRenderer {

  @Override
  protected void drawUnderlay(org.eclipse.swt.graphics.GC gc, int accent, int y, int x, int tl, int y1, Color anchor, boolean style, boolean y2) {
  }

  @Override
  protected void drawOverlay(org.eclipse.swt.graphics.GC gc, int accent, int y, int x, int tl, int y1, Color anchor, boolean style, boolean y2) {
  }

}
