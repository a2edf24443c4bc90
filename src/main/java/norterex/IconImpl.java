/*
 * Paints an SWT image at a given x and centers it vertically in the available height; paint from
 * CellLayout and draw from Icon do the same work.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

/**
 * An icon that paints an image, centered vertically in its cell.
 */
public final class IconImpl implements Icon, CellLayout {
    private final Image image;

    public IconImpl(@NotNull Image image) {
        this.image = image;
    }

    @Override
    @NotNull
    public Image getImage() {
        return image;
    }

    @Override
    public int getWidth() {
        // Width and height are read from the image bounds on each call.
        return image.getBounds().width;
    }

    @Override
    public int getHeight() {
        return image.getBounds().height;
    }

    @Override
    public void draw(int x, int y, int clipHeight, @NotNull GC gc) {
        final Rectangle bounds = image.getBounds();
        // A cell 20 high with a 16-high image draws at y + 2, and a 21-high cell also gives 2 by
        // integer division; a taller image is clamped to y.
        gc.drawImage(image, x, y + Math.max(0, (clipHeight - bounds.height) / 2));
    }

    @Override
    public void paint(int x, int y, int cellHeight, @NotNull GC gc) {
        draw(x, y, cellHeight, gc);
    }
}
