/*
 * Creates drawer cells for a commit ref row, adds each one to the row's ref cache list and lays it
 * out at once, returning the layout result.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Color;

class RowFactory implements RowFactoryApi {

  final CommitRefRow repository;

  RowFactory(CommitRefRow repository) {
    this.repository = repository;
  }

  @Override
  public int addItem(CellLayout layout, Object anchor, Consumer action, int y, int indent, int yOffset, CellStyle style, org.eclipse.swt.graphics.GC gc) {
    ColumnCell cell = new ComponentDrawer(layout, anchor, action, repository);
    // The cell is added before layout, so it stays in the cache list even if layoutCell throws.
    repository.refCache.getItems(true).add(cell);
    return cell.layoutCell(y, indent, yOffset, true, style, gc);
  }

  @Override
  public int addText(String text, Color fallbackColor, Object anchor, Consumer action, int y, int indent, int yOffset, CellStyle style, org.eclipse.swt.graphics.GC gc) {
    // Differs from addItem only in building a TextDrawer from the text and fallback color.
    ColumnCell cell = new TextDrawer(text, fallbackColor, anchor, action, repository);
    repository.refCache.getItems(true).add(cell);
    return cell.layoutCell(y, indent, yOffset, true, style, gc);
  }
}
