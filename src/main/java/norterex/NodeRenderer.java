package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * Paints the dot of a commit node in the graph.
 */
public abstract class NodeRenderer {
  protected abstract void paintCircle(GC gc, int lineWidth, int cellX, int cellY, int centerX, int centerY, int outerRadius, int innerRadius, Color dotColor, Color backgroundColor, boolean shifted, boolean haloSetting, boolean hollowDot, TransformHelper transformHelper);
}
