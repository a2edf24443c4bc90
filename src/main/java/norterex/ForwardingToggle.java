/*
 * Row with no image that forwards each handled entry to an ActionHandler's perform. Unlike the
 * other forwarding rows, it keeps the default selectable state.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class ForwardingToggle extends BaseRow {

  final ActionHandler handler;

  ForwardingToggle(CommitRefRow row, Object anchor, ActionHandler handler) {
    super(anchor);
    this.handler = handler;
  }

  @Override
  public Image createImage(@NotNull CellStyle cellStyle, @NotNull Display display) {
    return null;
  }

  @Override
  public void handle(@NotNull LogEntry entry) {
    // The handler's isEnabled is not consulted here before perform runs.
    handler.perform(entry);
  }

}
