package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The color a ref is drawn with, null to use the fallback color.
 */
@FunctionalInterface
public interface RefColorFunction {
    @Nullable
    Color colorFor(@NotNull Branch ref, @NotNull ConnectorPalette palette);
}
