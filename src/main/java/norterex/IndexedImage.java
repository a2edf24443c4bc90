package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * An image made of columns x rows equally sized icons.
 */
public final class IndexedImage {
    private final int columns;
    private final int rows;
    private final Image image;

    public IndexedImage(int columns, int rows, @NotNull Image image) {
        this.columns = columns;
        this.rows = rows;
        this.image = image;
    }
}
