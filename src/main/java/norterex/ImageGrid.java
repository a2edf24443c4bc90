/*
 * Cuts one image into a columns-by-rows grid and hands out Icons, each drawing one cell of the
 * shared image at its natural size.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

/**
 * An image split into equally sized cells, each of which is drawn as an icon of its own.
 */
final class ImageGrid {
	private final Image image;
	private final int cellWidth;
	private final int cellHeight;

	ImageGrid(int columns, int rows, @NotNull Image image) {
		this.image = image;
		Rectangle bounds = image.getBounds();
		// This is integer division: a 100-pixel-wide image in 3 columns gives 33-pixel cells, and
		// the last pixel column is never drawn.
		cellWidth = bounds.width / columns;
		cellHeight = bounds.height / rows;
	}

	@NotNull
	Icon getCell(int column, int row) {
		final int srcX = column * cellWidth;
		final int srcY = row * cellHeight;
		return new Icon() {
			@Override
			public int getWidth() {
				return cellWidth;
			}

			@Override
			public int getHeight() {
				return cellHeight;
			}

			@Override
			public void draw(int x, int y, int clipHeight, @NotNull GC gc) {
				gc.drawImage(image, srcX, srcY, cellWidth, cellHeight, x, y, cellWidth, cellHeight);
			}
		};
	}
}
