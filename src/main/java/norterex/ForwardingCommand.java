/*
 * Non-selectable row with no image. It passes each handled log entry to a refs-label drawer's
 * tooltip description.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class ForwardingCommand extends BaseRow {
  final RefsLabelDrawer handler;

  ForwardingCommand(CommitRefRow row, Object anchor, RefsLabelDrawer handler) {
    super(anchor);
    this.handler = handler;
  }

  @Override
  public Image createImage(@NotNull CellStyle cellStyle, @NotNull Display display) {
    return null;
  }

  @Override
  public void handle(@NotNull LogEntry entry) {
    // Handling an entry only asks the drawer to describe its tooltip; this row keeps no state of
    // its own.
    handler.describeTooltip(entry);
  }

  @Override
  public boolean isSelectable() {
    return false;
  }

}
