package norterex;

import org.eclipse.swt.graphics.GC;

public class ArrowIcon extends GraphIcon {
  private final boolean filled;

  public ArrowIcon(boolean filled, int scale) {
    super(8, 8, scale);
    this.filled = filled;
  }

  @Override
  protected void paintIcon(int x, int y, GC gc) {
    int h2 = height / 2;
    if (filled) {
      gc.fillPolygon(new int[] {
          x                   , y,
          x + width * scale   , y + h2 * scale,
          x                   , y + 2 * h2 * scale + 1,
      });
    }
    gc.setLineWidth(0);
    gc.drawPolygon(new int[] {
        x                   , y,
        x + width * scale - 1, y + h2 * scale,
        x                   , y + 2 * h2 * scale,
    });
  }
}
