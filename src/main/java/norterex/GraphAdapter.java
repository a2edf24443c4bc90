/*
 * Wraps the canvas the commit graph is drawn on. create makes it double-buffered, with both scroll
 * bars and no background fill, so painting has to cover the whole area itself.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The canvas the commit graph is drawn on.
 */
final class GraphAdapter {
  @NotNull private final Canvas canvas;

  private GraphAdapter(@NotNull Canvas canvas) {
    this.canvas = canvas;
  }

  @NotNull
  static GraphAdapter create(@NotNull Composite parent) {
    return new GraphAdapter(new Canvas(parent, SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND | SWT.V_SCROLL | SWT.H_SCROLL));
  }

  @NotNull
  Canvas getCanvas() {
    return canvas;
  }
}
