/*
 * Looks up theme colors by name in a copy of the map taken at construction; unknown names give
 * null.
 */
package norterex;

import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Colors of a theme by their names, e.g. "table.background".
 */
public final class ThemeColors {
    private final Map<String, Color> colors;

    public ThemeColors(@NotNull final Map<String, Color> colors) {
        // Map.copyOf rejects null keys and values.
        this.colors = Map.copyOf(colors);
    }

    @Nullable
    public Color getColor(@NotNull final String name) {
        return colors.get(name);
    }
}
