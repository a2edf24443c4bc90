/*
 * A graph-row entry that draws no image and, when handed a log entry, passes it on to its ref
 * label drawer to append to.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class RefCommand extends BaseRow {

  final RefLabelDrawer drawer;

  RefCommand(CommitRefRow row, Object anchor, ColumnCell column, RefLabelDrawer drawer) {
    super(anchor);
    this.drawer = drawer;
  }

  @Override
  public Image createImage(@NotNull CellStyle cellStyle, @NotNull Display display) {
    return null;
  }

  @Override
  public void handle(@NotNull LogEntry entry) {
    drawer.appendTo(entry);
  }

}
