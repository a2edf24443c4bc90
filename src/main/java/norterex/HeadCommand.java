/*
 * A row that shows only its label: when handled it adds the label to the log entry, it creates no
 * image, and it cannot be selected.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class HeadCommand extends BaseRow {

  final String label;

  HeadCommand(CommitRefRow row, String label, ColumnCell column) {
    super(label);
    this.label = label;
  }

  @Override
  public Image createImage(@NotNull CellStyle cellStyle, @NotNull Display display) {
    return null;
  }

  @Override
  public void handle(@NotNull LogEntry entry) {
    entry.add(label);
  }

  @Override
  public boolean isSelectable() {
    return false;
  }

}
