/*
 * Binds one Display so that callers can look up named colors and the scale factor without passing
 * the display each time. Both lookups delegate to static helpers that take the display.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public final class ColorTheme {

  private final Display display;

  public ColorTheme(Display display) {
    this.display = display;
  }

  @NotNull
  public Color getColor(@NotNull String key) {
    return UiTheme.getColor(key, display);
  }

  public int getScale() {
    return GcState.getScale(display);
  }

}
