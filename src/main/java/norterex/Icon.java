package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * An icon that draws itself.
 */
public interface Icon {
    int getWidth();

    int getHeight();

    void draw(int x, int y, int clipHeight, @NotNull GC gc);
}
