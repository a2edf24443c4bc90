package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * Paints the dot of a commit node in the graph.
 */
public abstract class NodeRenderer extends EdgeStyle {
  /** Paints the dot centered in the cell of the given size at {@code x}, {@code y}; big and bold rows get a larger dot and a halo. */
  @Override
  public void draw(GC gc, int size, int x, int y, Color dotColor, Color backgroundColor, FontVariant variant, TransformHelper transformHelper) {
    boolean big = variant == FontVariant.big || variant == FontVariant.bigBold;
    boolean bold = variant == FontVariant.bold || variant == FontVariant.bigBold;
    boolean hollow = isHollow();
    int lineWidth = computeSize(size);
    int outerRadius = Math.max(2, big ? size / 3 : size / 4);
    int innerRadius = hollow ? Math.max(0, outerRadius - lineWidth) : 0;
    // an even cell size has its center between two pixels
    boolean shifted = size % 2 == 0;
    paintCircle(gc, lineWidth, x, y, x + size / 2, y + size / 2, outerRadius, innerRadius, dotColor, backgroundColor, shifted, bold, hollow, transformHelper);
  }

  protected boolean isHollow() {
    return false;
  }

  protected abstract void paintCircle(GC gc, int lineWidth, int cellX, int cellY, int centerX, int centerY, int outerRadius, int innerRadius, Color dotColor, Color backgroundColor, boolean shifted, boolean haloSetting, boolean hollowDot, TransformHelper transformHelper);
}
