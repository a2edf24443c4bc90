/*
 * Placeholder row anchored on the id of a graph row's node. It creates no image and ignores
 * handled entries, but it stays selectable.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public class EmptyEntry extends BaseRow {

  public EmptyEntry(GraphRow anchor) {
    super(anchor.getNode().getId());
  }

  @Override
  public Image createImage(@NotNull CellStyle cellStyle, @NotNull Display display) {
    return null;
  }

  @Override
  public void handle(@NotNull LogEntry entry) {
  }

}
