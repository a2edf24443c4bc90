/*
 * Non-selectable row with no image. It passes each handled log entry to a component drawer's click
 * consumer.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class ConsumingCommandB extends BaseRow {

  final ComponentDrawer target;

  ConsumingCommandB(CommitRefRow row, Object anchor, ComponentDrawer target) {
    super(anchor);
    this.target = target;
  }

  @Override
  public Image createImage(@NotNull CellStyle cellStyle, @NotNull Display display) {
    return null;
  }

  @Override
  public void handle(@NotNull LogEntry entry) {
    // The drawer's onClick consumer receives the entry unchanged, and this row adds no behavior of
    // its own.
    target.onClick.accept(entry);
  }

  @Override
  public boolean isSelectable() {
    return false;
  }

}
