package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The color of a ref in the graph: HEAD has its own color, other branches one of the connector colors, so that a
 * local branch and its remote tracking branches share one.
 */
public final class RefColors {
    private RefColors() {
    }

    @NotNull
    public static Color colorFor(@Nullable Branch branch, @NotNull ConnectorPalette palette) {
        if (branch == null || branch.isHead()) {
            return palette.getHeadColor();
        }
        return palette.getConnectorColor(branch.getLocalName().hashCode());
    }

    @NotNull
    public static Color getColor(@Nullable Branch branch, @NotNull ConnectorPalette palette) {
        return colorFor(branch, palette);
    }

    @NotNull
    public static Color colorOf(@Nullable Branch branch, @NotNull ConnectorPalette palette) {
        return colorFor(branch, palette);
    }
}
