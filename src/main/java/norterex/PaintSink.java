/*
 * Receives drawing-state changes for color, bold, dashed and line width; the line width can also
 * be read back.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

public interface PaintSink {

  void setColor(Color color);
  void setBold(boolean isU);
  void setDashed(boolean isBottom);
  int getLineWidth();
  void setLineWidth(int width);

}
