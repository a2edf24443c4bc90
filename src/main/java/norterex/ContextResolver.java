package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds what is shown at a point of a row of the commit graph, for links and pop-ups.
 */
public interface ContextResolver {
    @Nullable
    Object resolve(@NotNull Commit commit, @NotNull Point point);
}
