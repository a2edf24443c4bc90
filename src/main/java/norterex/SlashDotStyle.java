/*
 * Dot renderer that draws only an underlay, a short diagonal stroke starting at (x, targetLine);
 * its overlay is empty.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

class SlashDotStyle extends DotRenderer {

  @Override
  protected void drawUnderlay(org.eclipse.swt.graphics.GC gc, int accent, int y, int x, int targetLine, int direction, Color caps, boolean focus, boolean help) {
    // The stroke runs half the direction value across and a third of it down, each minus 2. For
    // example, direction 12 ends the stroke 4 to the right and 2 down.
    int x1 = direction / 2;
    int y1 = direction / 3;

    gc.setForeground(caps);
    // The width is 5 only when focus and help are both true, and 3 otherwise.
    gc.setLineWidth(!focus || !help ? 3 : 5);
    gc.drawLine(x, targetLine, x + x1 - 2, targetLine + y1 - 2);
  }

  @Override
  protected void drawOverlay(org.eclipse.swt.graphics.GC gc, int accent, int y, int x, int tl, int y1, Color anchor, boolean style, boolean y2) {
  }

}
