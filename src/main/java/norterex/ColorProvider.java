package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the marker color and the line numbers of both sides for a row of a diff.
 */
public interface ColorProvider {
    @Nullable
    Color getColor(@NotNull Object row);

    int getRightNumber(Object row);

    int getLeftNumber(Object row);
}
