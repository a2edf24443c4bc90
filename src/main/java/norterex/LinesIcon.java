package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

public class LinesIcon extends GraphIcon {
  private final Color color;

  public LinesIcon(@NotNull GraphStyle style, int width, int scale) {
    this(style.getNotesColor(), width, scale);
  }

  public LinesIcon(@NotNull Color color, int width, int scale) {
    super(
        scale >= 2 ? 9 : width / 3 * 2 - 4 * scale,
        scale >= 2 ? 15 : width - 4 * scale,
        scale);

    this.color = color;
  }

  @Override
  protected void paintIcon(int x, int y, GC gc) {
    int w = gc.getLineWidth();
    Color fg = gc.getForeground();
    try {
      gc.setForeground(color);
      gc.setLineWidth(scale);
      int w2 = getWidth();
      gc.drawRectangle(x + scale, y, w2, (height - 1) * scale - 1);
      int dh = scale * height / 4;
      int x2 = x + 3 * scale;
      int right = x + w2 - 1;
      gc.drawLine(x2, y + dh, right - scale, y + dh);
      gc.drawLine(x2, y + 2 * dh, right, y + 2 * dh);
      gc.drawLine(x2, y + 3 * dh, right - 2 * scale, y + 3 * dh);
    }
    finally {
      gc.setLineWidth(w);
      gc.setForeground(fg);
    }
  }
}
