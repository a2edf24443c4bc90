/*
 * Colors each ref by asking the color function with the inherited palette; colorOf may return
 * null, and it passes on whatever the function gives.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Colors every ref as the color function says.
 */
public final class DefaultRefRenderer extends GraphRefRenderer {
    public DefaultRefRenderer(@NotNull RefCache refCache, @NotNull ColorTheme theme, @NotNull RefColorFunction colorFunction) {
        super(refCache, theme, colorFunction);
    }

    @Nullable
    @Override
    public Color colorOf(@NotNull Branch ref) {
        return colorFunction.colorFor(ref, getPalette());
    }
}
