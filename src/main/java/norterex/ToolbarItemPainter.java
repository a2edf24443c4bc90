package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.Nullable;

/**
 * Paints additional content into a toolbar.
 */
public interface ToolbarItemPainter {

	/**
	 * Returns the key of this painter.
	 */
	@Nullable
	String getKey();

	/**
	 * Paints the content.
	 *
	 * @param gc The graphics context to draw to
	 */
	void draw(int x, int y, int width, int height, int padding, int backgroundColor, GC gc,
			Display display);

	/**
	 * Defaults to visible, so a painter that wants to be hidden overrides this.
	 */
	default boolean isVisible() {
		return true;
	}
}
