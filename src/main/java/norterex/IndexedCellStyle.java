/*
 * CellStyle that also carries a lane index and a row index, the type RowsDrawer.paint receives.
 * The remaining arguments pass to CellStyle in the same order.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

public final class IndexedCellStyle extends CellStyle {
  public final int laneIndex;
  public final int rowIndex;

  public IndexedCellStyle(int laneIndex, int rowIndex, boolean highlighted, Color color, GraphStyle colors, CellLayout leftDrawable, CellLayout middleDrawable, CellLayout rightDrawable, int width) {
    super(highlighted, color, colors, leftDrawable, middleDrawable, rightDrawable, width);
    this.laneIndex = laneIndex;
    this.rowIndex = rowIndex;
  }
}
