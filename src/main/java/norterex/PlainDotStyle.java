/*
 * Draws a filled circle centered in a square cell of the given size, using only the dot color.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

/** A small filled dot without halo or ring. */
class PlainDotStyle extends EdgeStyle {

  @Override
  public void draw(org.eclipse.swt.graphics.GC gc, int size, int x, int y, Color dotColor, Color backgroundColor, FontVariant variant, TransformHelper transformHelper) {
    // The radius is a fifth of the size but at least 2; for example, size 16 gives radius 3 and a
    // 6-pixel dot.
    int radius = Math.max(2, size / 5);
    gc.setBackground(dotColor);
    gc.fillOval(x + size / 2 - radius, y + size / 2 - radius, 2 * radius, 2 * radius);
  }
}
