/*
 * Cell that draws a fixed text in its own color and reports where it ends. layoutCell returns x
 * plus the text's pixel extent plus a 4-pixel gap, so x 10 and extent 50 give 64, and records it
 * as the stop. The GC's foreground stays set to textColor afterwards, and the key and onClick
 * consumer are kept for callers.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

final class TextDrawer extends ColumnCell {
  @NotNull
  private final String text;
  @NotNull
  private final Object key;
  @NotNull
  final Consumer onClick;
  @NotNull
  private final Color textColor;

  public TextDrawer(@NotNull String text, @NotNull Color textColor, @NotNull Object key, @NotNull Consumer onClick, @NotNull CommitRefRow elem) {
    super(elem, Integer.MAX_VALUE);
    this.text = text;
    this.textColor = textColor;
    this.key = key;
    this.onClick = onClick;
  }

  @Override
  public int layoutCell(int relativeX, int relativeY, int desiredHeight, boolean maybeA_6, CellStyle style, GC gc) {
    this.setStartEnd(relativeX, desiredHeight);
    gc.setForeground(this.textColor);
    gc.drawText(this.text, relativeX, relativeY);
    int result = relativeX + gc.stringExtent(this.text).x;
    result = result + 4;
    this.setStop(result);
    return result;
  }

  @NotNull
  public Object getKey() {
    return this.key;
  }
}
