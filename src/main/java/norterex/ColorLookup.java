package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Looks up the colors of the current theme by their key, e.g. {@code comment.textForeground}.
 */
public interface ColorLookup {
    @NotNull
    Color getColor(@NotNull String key);
}
