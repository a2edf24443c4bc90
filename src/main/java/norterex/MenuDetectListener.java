/*
 * Callback receiving an item, x and y coordinates, and the control for a menu request.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public interface MenuDetectListener {
  void handleMenuDetect(@NotNull Object item, int x, int y, @NotNull Control control);
}
