package norterex;

import java.util.Objects;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Colors the commits of the graph: each commit gets a hue of its own, text a darker shade than lines.
 */
public abstract class BaseColorizer {
    private static final int[] HUES = {210, 120, 30, 280, 0, 170, 60, 330};

    @NotNull
    protected final GraphContext graph;

    protected BaseColorizer(@NotNull GraphContext graph) {
        this.graph = graph;
    }

    /**
     * @param forText whether the color is for the row's text rather than its graph lines
     * @param first   whether the row is the first one of its lane
     */
    @NotNull
    public Color getColor(@NotNull CommitRefRow row, boolean forText, boolean first) {
        final Object value = row.getValue();
        final int index = value instanceof CommitChange change ? change.getColumn() : Objects.hashCode(value);
        return ColorPalette.of(HUES[Math.floorMod(index, HUES.length)], first ? 85 : 70, forText ? 55 : 80);
    }
}
