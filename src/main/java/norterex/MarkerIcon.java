package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

public class MarkerIcon extends GraphIcon {
  private final Color color;

  public MarkerIcon(@NotNull GraphStyle style, int scale) {
    this(style.getSignedColor(), scale);
  }

  public MarkerIcon(@NotNull Color color, int scale) {
    super(12, 10, scale);
    this.color = color;
  }

  @Override
  protected void paintIcon(int x, int y, GC gc) {
    final Color fg = gc.getForeground(), bg = gc.getBackground();
    int w = gc.getLineWidth();
    try {
      gc.setLineWidth(scale);
      if (color != null) {
        gc.setForeground(color);
        gc.setBackground(color);
      }
      int y2 = y + height * scale - 1;
      gc.drawPolyline(new int[] {
          x                    , y2,
          x + scale            , y2 - 5 * scale + 4,
          x + scale            , y2,
          x + 2 * scale        , y2 - 3 * scale + 3,
          x + 2 * scale + 2    , y2 - 3 * scale + 3,
          x + 2 * scale + 1    , y2,
          x + 6 * scale        , y2,
      });
      int right = x + ((width / 2) * scale + 1);
      int top = y + 9 * scale;
      gc.fillPolygon(new int[] {
          right                , top,
          right                , top - 3 * scale,
          right + 3 * scale    , top - 9 * scale,
          right + 5 * scale    , top - 8 * scale,
          right + 2 * scale    , top - 2 * scale,
      });
    }
    finally {
      gc.setLineWidth(w);
      gc.setForeground(fg);
      gc.setBackground(bg);
    }
  }
}
