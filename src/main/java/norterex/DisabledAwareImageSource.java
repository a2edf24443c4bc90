/*
 * Supplies an icon from one SWT image: the image itself when enabled, and a disabled rendering of
 * it otherwise. The size is read from the image bounds once, at construction. The disabled image
 * is built on the first disabled request and reused after that.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

/**
 * An icon source that provides a disabled image for the disabled state.
 *
 */
public final class DisabledAwareImageSource implements Action {
	private final Image image;
	private final int width;
	private final int height;

	/**
	 * Stays null until getIcon(false) first runs; after that the same disabled image serves every
	 * later disabled request.
	 */
	private Image disabledImage;

	public DisabledAwareImageSource(@NotNull Image icon) {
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
	public Icon getIcon(boolean enabled) {
		if (enabled) {
			return new IconImpl(image);
		}

		if (disabledImage == null) {
			disabledImage = UiThread.getInstance().createDisabledImage(image);
		}
		return new IconImpl(disabledImage);
	}

	public @NotNull Image getImage() {
		return image;
	}

}
