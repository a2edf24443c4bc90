package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides the colors of the refs the commit graph draws.
 */
public abstract class GraphRefRenderer {
    @NotNull protected final RefCache refCache;
    @NotNull protected final ColorTheme theme;
    @NotNull protected final RefColorFunction colorFunction;
    @NotNull private final ConnectorColors connectorColors;

    protected GraphRefRenderer(@NotNull RefCache refCache, @NotNull ColorTheme theme, @NotNull RefColorFunction colorFunction) {
        this.refCache = refCache;
        this.theme = theme;
        this.colorFunction = colorFunction;
        this.connectorColors = new ConnectorColors(theme);
    }

    @NotNull
    protected final ConnectorPalette getPalette() {
        return connectorColors.getConnectorPalette();
    }

    /** The color of the ref, null when it is drawn in the color of its lane. */
    @Nullable
    public abstract Color colorOf(@NotNull Branch ref);
}
