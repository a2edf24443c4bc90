/*
 * Sizes and paints an optional icon followed by optional text on one double-buffered canvas.
 * computeSize and the paint handler read the same icon and text fields, so the size and the
 * drawing agree. Each setter stores its value, then lays out and redraws through changed; calls on
 * a disposed canvas do nothing.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A small control that shows an icon and, optionally, a text beside it.
 */
public final class StatusIndicator {
  /**
   * Added only between icon and text: a 16-pixel-wide icon with 40-pixel-wide text measures 60
   * wide.
   */
  private static final int GAP = 4;

  private final Canvas canvas;
  @Nullable
  private CellLayout icon;
  @Nullable
  private String text;

  public StatusIndicator(@Nullable CellLayout icon, @NotNull Composite parent) {
    this.icon = icon;
    canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED) {
      @Override
      public Point computeSize(int wHint, int hHint, boolean changed) {
        final Point size = measure();
        // A hint other than SWT.DEFAULT replaces the measured size only in its own dimension.
        return new Point(wHint != SWT.DEFAULT ? wHint : size.x, hHint != SWT.DEFAULT ? hHint : size.y);
      }
    };
    canvas.addListener(SWT.Paint, event -> paint(event.gc));
  }

  @NotNull
  public Control getControl() {
    return canvas;
  }

  public void setValue(@Nullable CellLayout icon) {
    // Identity check: passing the same icon object again causes no relayout, while a different but
    // equal one does.
    if (this.icon == icon || canvas.isDisposed()) {
      return;
    }
    this.icon = icon;
    changed();
  }

  public void setIcon(@Nullable CellLayout icon) {
    setValue(icon);
  }

  public void setImage(@Nullable CellLayout icon) {
    setValue(icon);
  }

  public void setText(@Nullable String text) {
    if (canvas.isDisposed()) {
      return;
    }
    this.text = text;
    canvas.setToolTipText(text);
    changed();
  }

  public void setStatus(@Nullable String status) {
    setText(status);
  }

  public void setVisible(boolean visible) {
    if (!canvas.isDisposed()) {
      canvas.setVisible(visible);
    }
  }

  private void changed() {
    final Composite parent = canvas.getParent();
    // Laying out this control in its parent applies a new measured size; a redraw alone would keep
    // the old bounds.
    parent.layout(new Control[] {canvas});
    canvas.redraw();
  }

  @NotNull
  private Point measure() {
    int width = 0;
    int height = 0;
    if (icon != null) {
      width = icon.getWidth();
      height = icon.getHeight();
    }
    if (text != null && !text.isEmpty()) {
      final GC gc = new GC(canvas);
      try {
        final Point extent = gc.textExtent(text);
        width += (width > 0 ? GAP : 0) + extent.x;
        height = Math.max(height, extent.y);
      } finally {
        gc.dispose();
      }
    }
    return new Point(width, height);
  }

  private void paint(@NotNull GC gc) {
    final int height = canvas.getClientArea().height;
    int x = 0;
    if (icon != null) {
      // Both parts are centred vertically by halving the spare height, e.g. client height 20 and
      // icon height 16 draw the icon at y 2.
      icon.paint(0, (height - icon.getHeight()) / 2, icon.getHeight(), gc);
      x = icon.getWidth() + GAP;
    }
    if (text != null && !text.isEmpty()) {
      final Point extent = gc.textExtent(text);
      gc.drawText(text, x, (height - extent.y) / 2, true);
    }
  }
}
