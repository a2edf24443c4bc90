/*
 * Contract for adding clickable component cells and text cells to a row at a given position and
 * indent. Each method returns an int produced by laying out the new cell.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Color;

public interface RowFactoryApi {
  int addItem(CellLayout wrapLayout, Object anchor, Consumer action, int y, int indent, int yOffset, CellStyle buttonStyle, org.eclipse.swt.graphics.GC gc);

  int addText(String text, Color fallbackColor, Object anchor, Consumer action, int y, int indent, int yOffset, CellStyle labelStyle, org.eclipse.swt.graphics.GC gc);
}
