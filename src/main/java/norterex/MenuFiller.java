package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills a context menu each time it is shown, for the point it was opened at.
 */
public interface MenuFiller {
    void fillMenu(@NotNull Menu menu, @Nullable Point point);

    /** Releases the actions the filler created. */
    void dispose();
}
