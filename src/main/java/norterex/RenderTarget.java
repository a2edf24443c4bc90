package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.jetbrains.annotations.NotNull;

/**
 * Receives the review comment lines that were rendered.
 */
public interface RenderTarget {
    void addLine(@NotNull Model model, @NotNull String text, @NotNull Font font, @NotNull Color color);
}
