/*
 * drawRows paints the graph part of a batch of rows in one pass. It gathers the distinct layers of
 * all rows, has each draw the span from the first to the last row into its own PathBuilder, and
 * collects the resulting PathRenderers. These are drawn one line width at a time in sorted order
 * and then disposed. Each row's node is drawn through the style the StyleFactory creates for it,
 * and the GC's colors and saved state are restored in finally.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

public class RowsDrawer extends CommitRefRow {
  /**
   * rows must not be empty, since getFirst and getLast are called, and parentForegrounds needs one
   * color per row. The result adds each layer's draw result to one per row.
   */
  public static int drawRows(List rows, int rowHeight, int mirrorRowCount, int paddingLeft, boolean highlighted, GC gc, @NotNull StyleFactory listener, @NotNull GraphStyle selection, @NotNull Color[] parentForegrounds, TransformHelper helper) {
    Assertions.check(rows.size() == parentForegrounds.length);

    Set layers = new HashSet();
    for (Object r : rows) {
      layers.addAll(((GraphRow) r).getRow().getLayers());
    }
    CommitRefRow firstRow = ((GraphRow) rows.getFirst()).getRow();
    CommitRefRow lastRow = ((GraphRow) rows.getLast()).getRow();

    int count = 0;

    int savedGcState = GcState.save(gc);
    Color savedBackground = gc.getBackground();
    Color savedForeground = gc.getForeground();
    try {
      PointMapper pointMapper = new PointMapper(firstRow, paddingLeft, paddingLeft, rowHeight, mirrorRowCount);
      List renderers = new ArrayList();
      for (Object layer : layers) {
        PathBuilder pathBuilder = new PathBuilder(gc, selection, false, highlighted, helper);

        count=count + ((GraphLayer) layer).draw(firstRow, lastRow, pointMapper, pathBuilder);

        renderers.addAll(pathBuilder.takePaths());
      }

      Set lineWidths = new HashSet();
      for (Object r : renderers) {
        PathRenderer renderer = (PathRenderer) r;
        lineWidths.add(renderer.getLineWidth());
      }

      // Grouping by width draws every path of one width before any path of the next, whatever
      // order the layer set yields.
      for (Object lw : Lists.sorted(lineWidths)) {
        Integer lineWidth = (Integer) lw;
        for (Object r : renderers) {
          PathRenderer renderer = (PathRenderer) r;
          if (renderer.getLineWidth() == lineWidth)
            renderer.draw();
        }
      }

      for (Object r : renderers) {
        PathRenderer renderer = (PathRenderer) r;
        renderer.dispose();
      }

      int rowCount = rows.size();
      for (int rowIdx = 0; rowIdx < rowCount; rowIdx++) {
        GraphRow row = (GraphRow) rows.get(rowIdx);

        CommitRefRow elem = row.getRow();
        int y = elem.getLane();
        Color inner = selection.pickColor(elem, false, highlighted);
        FontVariant vertical = selection.getRowStyle(elem);

        EdgeStyle style = listener.createStyle(row);
        // The per-row offsets grow by paddingLeft: with rowHeight 5, lane 2 and paddingLeft 10 the
        // third argument is 25.
        style.draw(gc, paddingLeft, rowHeight + y * paddingLeft, mirrorRowCount + rowIdx * paddingLeft, inner, parentForegrounds[rowIdx], vertical, helper);
        count++;
      }
    } finally {
      gc.setBackground(savedBackground);
      gc.setForeground(savedForeground);
      GcState.restore(gc, savedGcState);
    }

    return count;
  }

  public RowsDrawer(@NotNull Object name, @NotNull ListSource listener) {
    super(name, listener);
  }

  @Override
  protected void paint(int y, @NotNull IndexedCellStyle style, GC gc) {
    // no per-row decoration
  }
}
