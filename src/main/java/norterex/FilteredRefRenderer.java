package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Colors the refs the color function accepts; the others get the fallback color, or HEAD's color if HEAD is to keep it.
 */
public final class FilteredRefRenderer extends GraphRefRenderer {
    private final boolean keepHeadColor;
    @NotNull private final Supplier<Color> fallbackColor;

    public FilteredRefRenderer(@NotNull RefCache refCache, @NotNull ColorTheme theme, boolean keepHeadColor,
                               @NotNull Supplier<Color> fallbackColor, @NotNull RefColorFunction colorFunction) {
        super(refCache, theme, colorFunction);
        this.keepHeadColor = keepHeadColor;
        this.fallbackColor = fallbackColor;
    }

    @Nullable
    @Override
    public Color colorOf(@NotNull Branch ref) {
        final Color color = colorFunction.colorFor(ref, getPalette());
        if (color != null) {
            return color;
        }
        return keepHeadColor && ref.isHead() ? getPalette().getHeadColor() : fallbackColor.get();
    }
}
