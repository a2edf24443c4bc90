package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * Base class for small icons painted in the commit graph.
 */
abstract class GraphIcon implements CellLayout {
  protected final int width;
  protected final int height;
  protected final int scale;

  protected GraphIcon(int width, int height, int scale) {
    this.width = width;
    this.height = height;
    this.scale = scale;
  }

  @Override
  public void paint(int x, int y, int cellHeight, @NotNull GC gc) {
    int y2 = y + (cellHeight - getHeight() + 1) / 2;
    Color bg = gc.getBackground();
    try {
      if (CommitGraphIcons.debug) {
        gc.setBackground(new Color(0xFF, 0x00, 0xFF));
        gc.setAlpha(40);
        gc.fillRectangle(x, y2, getWidth(), getHeight());
        gc.setBackground(bg);
        gc.setAlpha(255);
      }
      gc.setBackground(gc.getForeground());

      int state = GcState.save(gc);
      try {
        paintIcon(x, y2, gc);
      }
      finally {
        GcState.restore(gc, state);
      }
    }
    finally {
      gc.setBackground(bg);
    }
  }

  @Override
  public int getWidth() {
    return width * scale;
  }

  @Override
  public int getHeight() {
    return height * scale;
  }

  protected abstract void paintIcon(int x, int y, GC gc);
}
