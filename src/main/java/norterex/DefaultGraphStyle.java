/*
 * Chooses the colors and font style of the commit graph from one ConnectorColors set. Lanes, nodes
 * and links take the palette color of their lane when active and the unavailable color otherwise.
 * HEAD's ref label overrides that with the head connector color. Table, hover, selection, focus,
 * signed and notes colors are read from the theme by key. Every method goes through colors(), so
 * the set can be built lazily.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The colors the commit graph is drawn with: lanes in the connector color of their column, HEAD in its own color.
 */
class DefaultGraphStyle implements GraphContext {
    /**
     * Set by the theme constructor, otherwise null until colors() first runs.
     */
    @Nullable private ConnectorColors colors;

    DefaultGraphStyle() {
    }

    DefaultGraphStyle(@NotNull ColorTheme theme) {
        colors = new ConnectorColors(theme);
    }

    @NotNull
    protected final ConnectorColors colors() {
        // The no-argument constructor leaves the field null, so the first call builds the colors
        // from a theme of the default display. Later calls reuse that instance.
        if (colors == null) {
            colors = new ConnectorColors(new ColorTheme(Display.getDefault()));
        }
        return colors;
    }

    /** The color of a ref label, null when the ref gets the color of its lane. */
    @Nullable
    protected Color refColor(@NotNull RefLabelInfo ref) {
        // Subclasses can override this; here only a HEAD ref gets a color of its own.
        return ref.isHead() ? colors().getHeadConnectorColor() : null;
    }

    @Override
    public void paint(GraphLayer graph, List entries, boolean selected, boolean editing, PaintSink gate) {
        // The edge is drawn in its source lane's palette color, bold when selected and dashed
        // while editing.
        gate.setColor(colors().getConnectorPalette().getConnectorColor(graph.getSource().getLane()));
        gate.setBold(selected);
        gate.setDashed(editing);
    }

    @NotNull
    @Override
    public Color pickNodeColor(@NotNull CommitRefRow row, @NotNull RefLabelInfo viewer, boolean active) {
        // A ref color wins over the lane. Otherwise an active row uses its lane's palette color,
        // and an inactive row uses the unavailable color.
        final Color color = refColor(viewer);
        if (color != null) {
            return color;
        }
        return active ? colors().getConnectorPalette().getConnectorColor(row.getLane()) : colors().getUnavailableConnectorColor();
    }

    @Nullable
    @Override
    public Color getLinkColor(@NotNull RefLabelInfo e, @Nullable RefLabelInfo stats) {
        final Color color = refColor(e);
        // The first ref's color is tried first, then the second's if one is given. For example,
        // with e a branch and stats HEAD, this gives the head color; with both plain branches, it
        // gives null.
        return color != null || stats == null ? color : refColor(stats);
    }

    @NotNull
    @Override
    public Color getDefaultColor() {
        return colors().getAvailableConnectorColor();
    }

    @NotNull
    @Override
    public Color getTextColor(@NotNull CommitRefRow row, boolean enabled) {
        // Disabled rows use the auxiliary table color instead of the theme's foreground.
        return enabled ? colors().colors.getColor("table.foreground") : colors().getTableAuxiliaryColor();
    }

    @NotNull
    @Override
    public Color pickColor(@NotNull CommitRefRow row, boolean enabled, boolean active) {
        // Unlike pickNodeColor, a row needs to be both enabled and active here to get its lane
        // color.
        return enabled && active ? colors().getConnectorPalette().getConnectorColor(row.getLane()) : colors().getUnavailableConnectorColor();
    }

    @NotNull
    @Override
    public FontVariant getRowStyle(@NotNull CommitRefRow metrics) {
        return FontVariant.normal;
    }

    @NotNull
    @Override
    public Color getHeadArrowColor(boolean enabled) {
        return enabled ? colors().getHeadConnectorColor() : colors().getUnavailableConnectorColor();
    }

    @NotNull
    @Override
    public Color getTruncatedBackground() {
        return colors().colors.getColor("table.background");
    }

    @Nullable
    @Override
    public Color getOverlayColor(@NotNull CommitRefRow row, boolean enabled) {
        // Enabled rows return null; only disabled ones get the auxiliary color.
        return enabled ? null : colors().getTableAuxiliaryColor();
    }

    @NotNull
    @Override
    public Color getAheadBehindColor() {
        return colors().getOtherConnectorColor();
    }

    @NotNull
    @Override
    public Color getSignedColor() {
        return colors().colors.getColor("graph.signed");
    }

    @NotNull
    @Override
    public Color getNotesColor() {
        return colors().colors.getColor("graph.notes");
    }

    @Nullable
    @Override
    public Color getHoverColor() {
        return colors().colors.getColor("table.hover");
    }

    @Nullable
    @Override
    public Color getSelectionColor() {
        return colors().colors.getColor("table.selection");
    }

    @Nullable
    @Override
    public Color getFocusColor() {
        return colors().colors.getColor("table.focus");
    }
}
