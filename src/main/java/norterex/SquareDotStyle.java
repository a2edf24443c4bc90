package norterex;

import org.eclipse.swt.graphics.Color;

/** A filled square instead of a dot; big rows get a larger one. */
class SquareDotStyle extends EdgeStyle {

  @Override
  public void draw(org.eclipse.swt.graphics.GC gc, int size, int x, int y, Color dotColor, Color backgroundColor, FontVariant variant, TransformHelper transformHelper) {
    boolean big = variant == FontVariant.big || variant == FontVariant.bigBold;
    int half = Math.max(2, big ? size / 3 : size / 4);
    gc.setBackground(dotColor);
    gc.fillRectangle(x + size / 2 - half, y + size / 2 - half, 2 * half, 2 * half);
  }
}
