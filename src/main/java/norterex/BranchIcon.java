package norterex;

import org.eclipse.swt.graphics.GC;

public class BranchIcon extends GraphIcon {
  public BranchIcon(int scale) {
    super(10, 8, scale);
  }

  @Override
  protected void paintIcon(int x, int y, GC gc) {
    int w = gc.getLineWidth();
    try {
      gc.setLineWidth(scale);
      gc.drawRoundRectangle(x + 2, y + scale + 2, width * scale - 3, (height - 1) * scale - 3, 2 * scale, 2 * scale);
      gc.drawPolyline(new int[] {
          x + scale                               , y + height * scale - 1,
          x                                       , y + height * scale - 1 - scale,
          x                                       , y + scale,
          x + scale                               , y,
          x + width / 2 * scale - scale           , y,
          x + width / 2 * scale                   , y + scale,
          x + width * scale - 2 * scale           , y + scale,
          x + width * scale - scale               , y + 2 * scale,
      });
    }
    finally {
      gc.setLineWidth(w);
    }
  }
}
