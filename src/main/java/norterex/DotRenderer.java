/*
 * Paints a commit dot as an optional background halo, a filled disc in the dot color, and an inner
 * background-colored hole. Subclasses draw their own extras before the disc, through drawUnderlay,
 * and after it, through drawOverlay. When shifted, both radii grow by one, and every oval starts
 * one pixel right and is one pixel narrower and shorter, all inside a shift opened on
 * transformHelper.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

public abstract class DotRenderer extends NodeRenderer {
  protected DotRenderer() {
  }

  protected abstract void drawUnderlay(org.eclipse.swt.graphics.GC gc, int cellX, int cellY, int centerX, int centerY, int lineWidth, Color dotColor, boolean haloSetting, boolean hollowDot);

  protected abstract void drawOverlay(org.eclipse.swt.graphics.GC gc, int cellX, int cellY, int centerX, int centerY, int lineWidth, Color dotColor, boolean haloSetting, boolean hollowDot);

  @Override
  protected void paintCircle(org.eclipse.swt.graphics.GC gc, int lineWidth, int cellX, int cellY, int centerX, int centerY, int outerRadius, int innerRadius, Color dotColor, Color backgroundColor, boolean shifted, boolean haloSetting, boolean hollowDot, TransformHelper transformHelper) {
    int shift;
    TransformToken shiftToken;
    // The shift token is opened before anything is painted and handed back to endShift afterwards;
    // when not shifted, the token stays null.
    if (shifted) {
      ++outerRadius;
      ++innerRadius;
      shift = 1;
      shiftToken = transformHelper.beginShift(gc);
    } else {
      shift = 0;
      shiftToken = null;
    }

    // The bold-hole property suppresses the halo even when the halo setting is on.
    boolean halo = haloSetting && !PaintStyle.boldHoleProp.getValue();
    if (halo) {
      // A hollow dot gets a halo one pixel wider. For example, with outerRadius 5 and a hollow
      // dot, haloSize is 7, so a 14-pixel-wide oval is drawn, or 13 pixels when shifted.
      int haloSize = outerRadius + (hollowDot ? 2 : 1);
      gc.setBackground(backgroundColor);
      gc.fillOval(centerX - haloSize + shift, centerY - haloSize, 2 * haloSize - shift, 2 * haloSize - shift);
    }

    // The underlay is drawn after the halo but before the disc, so the disc covers whatever part
    // of the underlay lies under it.
    this.drawUnderlay(gc, cellX, cellY, centerX, centerY, lineWidth, dotColor, haloSetting, hollowDot);
    gc.setBackground(dotColor);
    gc.fillOval(centerX - outerRadius + shift, centerY - outerRadius, 2 * outerRadius - shift, 2 * outerRadius - shift);
    gc.setBackground(backgroundColor);
    // With a halo, no inner hole is punched, so the dot stays solid.
    if (!halo) {
      gc.fillOval(centerX - innerRadius + shift, centerY - innerRadius, 2 * innerRadius - shift, 2 * innerRadius - shift);
    }

    // endShift runs before drawOverlay, so the overlay is drawn without the one-pixel shift.
    transformHelper.endShift(gc, shiftToken);
    this.drawOverlay(gc, cellX, cellY, centerX, centerY, lineWidth, dotColor, haloSetting, hollowDot);
  }
}
