package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Takes the colors that views register under their theme keys; {@link UiTheme#getColor} hands them out.
 */
public final class ColorRegistry {
    public void put(@NotNull String key, @NotNull Color color) {
        // The registry holds nothing itself; each color goes straight to UiTheme.
        UiTheme.putColor(key, color);
    }
}
