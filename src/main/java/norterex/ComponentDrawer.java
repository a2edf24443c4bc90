/*
 * Cell that draws a CellLayout component and reports where it ends; the key and onClick consumer
 * are only stored for callers.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

class ComponentDrawer extends ColumnCell {
  @NotNull
  private final CellLayout component;
  @NotNull
  private final Object key;
  @NotNull
  final Consumer onClick;

  public ComponentDrawer(@NotNull CellLayout component, @NotNull Object key, @NotNull Consumer onClick, @NotNull CommitRefRow elem) {
    super(elem, Integer.MAX_VALUE);
    this.component = component;
    this.key = key;
    this.onClick = onClick;
  }

  /**
   * Returns x plus the component's width plus a 4-pixel gap and records it as the stop, so x 10
   * and width 30 give 44.
   */
  @Override
  public int layoutCell(int relativeX, int relativeY, int desiredHeight, boolean maybeA_6, CellStyle style, GC gc) {
    this.setStartEnd(relativeX, desiredHeight);
    this.component.draw(relativeX, relativeY, desiredHeight, gc);
    int result = relativeX + this.component.getWidth();
    result = result + 4;
    this.setStop(result);
    return result;
  }

  @NotNull
  public Object getKey() {
    return this.key;
  }
}
