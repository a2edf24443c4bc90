package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * The colors of the graph together with those of the modified, added and removed lines of a commit.
 */
public interface ColorScheme extends GraphStyle {
    @NotNull
    Color getModified();

    @NotNull
    Color getAdded();

    @NotNull
    Color getRemoved();
}
