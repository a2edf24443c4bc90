/*
 * Resolves the head connector color and sixteen numbered connector colors from a theme once, at
 * construction. It then hands the numbered colors out by index, wrapping around the list.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public final class ConnectorPalette {

  private final Color headColor;
  private final List connectorColors;

  public ConnectorPalette(@NotNull ColorTheme theme) {
    headColor = theme.getColor("graph.connector.head");

    connectorColors = new ArrayList<>();
    // Keys run from graph.connector.1 to graph.connector.16, so list position i holds the color
    // for key i + 1.
    for (int i = 0; i < 16; ++i) {
      Color color = theme.getColor("graph.connector." + (i + 1));
      connectorColors.add(color);
    }
    Assertions.assertTrue(connectorColors.size() == 16);
  }

  public Color getHeadColor() {
    return (headColor);
  }

  public Color getConnectorColor(int index) {
    // The index's sign is dropped and the result is reduced modulo 16. For example, -18 becomes
    // 18, which selects position 2.
    int i = Math.abs(index);
    return ((Color) connectorColors.get(i % connectorColors.size()));
  }

}
