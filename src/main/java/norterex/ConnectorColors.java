/*
 * Named color accessors over a ColorTheme. Each getter looks up one fixed theme key on every call,
 * with no caching. The connector palette is the exception: it is built once from the same theme
 * and then reused. The theme field is protected so that subclasses can resolve further keys.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public class ConnectorColors {

  protected final ColorTheme colors;
  private ConnectorPalette connectorPalette;

  public ConnectorColors(@NotNull ColorTheme colors) {
    this.colors = colors;
  }

  public Color getDotColor() {
    return colors.getColor("graph.dot");
  }

  public Color getAvailableConnectorColor() {
    return colors.getColor("graph.connector.available");
  }

  public Color getUnavailableConnectorColor() {
    return colors.getColor("graph.connector.unavailable");
  }

  public Color getHeadConnectorColor() {
    return colors.getColor("graph.connector.head");
  }

  public Color getMultipleConnectorColor() {
    return colors.getColor("graph.connector.multiple");
  }

  public Color getOtherConnectorColor() {
    return colors.getColor("graph.connector.other");
  }

  // Created lazily on first use
  public ConnectorPalette getConnectorPalette() {
    if (connectorPalette == null) {
      // Building a palette resolves seventeen theme keys (the head color plus sixteen numbered
      // ones), which is why it is cached here rather than rebuilt on each call.
      connectorPalette = new ConnectorPalette(colors);
    }

    return connectorPalette;
  }

  public Color getTableAuxiliaryColor() {
    return colors.getColor("table.auxiliary.foregroundLight");
  }

}
