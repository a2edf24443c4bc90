package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * An item painted by a {@link Toolbar}: it measures itself, gets its bounds from the toolbar's layout and paints into them.
 */
abstract class ToolbarItem {
	int x;
	int y;
	int width;
	int height;
	protected int measuredWidth;
	protected int measuredHeight;

	protected abstract void measure(@NotNull GC gc, int zoom);

	public abstract void paintContent(@NotNull GC buffer, boolean hovered, boolean focus, int zoom,
			Color disabledColor, Color selectionFill, Color borderColor, Color highlightFill);

	protected abstract boolean isAvailable(boolean mustHaveIconOnly);

	int getPreferredWidth() {
		return measuredWidth;
	}

	int getPreferredHeight() {
		return measuredHeight;
	}

	boolean isGrowable() {
		return false;
	}

	boolean canOverflow() {
		return true;
	}

	void layout(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	boolean contains(int x, int y) {
		return width > 0 && height > 0 && x >= this.x && x < this.x + width && y >= this.y && y < this.y + height;
	}

	/**
	 * Adds the entry of this item to the overflow menu of the toolbar.
	 */
	void populateMenu(@NotNull MenuBuilder menu) {
	}

	/**
	 * Does what a click on the item means; separators do nothing.
	 */
	void click() {
	}

	void dispose() {
	}
}
