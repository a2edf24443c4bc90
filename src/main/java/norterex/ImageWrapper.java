/*
 * Acts as both an icon and its own icon source. It caches the image size at construction and
 * returns itself for either enabled state. It draws the whole image at the given point and ignores
 * the clip height.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

/**
 * An icon that is drawn with just one image.
 *
 */
public final class ImageWrapper implements Icon, Action {
	private final Image image;
	private final int width;
	private final int height;

	public ImageWrapper(@NotNull Image icon) {
		this.image = icon;

		Rectangle size = icon.getBounds();
		width = size.width;
		height = size.height;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public Icon getIcon(boolean ignored) {
		return this;
	}

	@Override
	public void draw(int x, int y, int clipHeight, @NotNull GC buffer) {
		buffer.drawImage(image, x, y);
	}

}
