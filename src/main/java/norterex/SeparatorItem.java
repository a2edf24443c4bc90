/*
 * A non-interactive gap in a toolbar whose behaviour follows its kind code: kind 0 measures 9
 * units and draws a line across its middle, the other kinds measure 6 units and draw nothing, and
 * only kind 2 grows. It is never available as an action, and in a menu built from the toolbar only
 * kind 0 adds a separator.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * A gap in a {@link Toolbar}: a separator line (0), an empty spacer (1) or a spacer that takes the remaining width (2).
 */
final class SeparatorItem extends ToolbarItem {
	private final Toolbar toolbar;
	private final int kind;

	SeparatorItem(@NotNull Toolbar toolbar, int kind) {
		this.toolbar = toolbar;
		this.kind = kind;
	}

	@Override
	protected void measure(@NotNull GC gc, int zoom) {
		// The item is square, e.g. a separator line at zoom 2 measures 18 by 18.
		measuredWidth = (kind == 0 ? 9 : 6) * zoom;
		measuredHeight = measuredWidth;
	}

	@Override
	public void paintContent(@NotNull GC buffer, boolean hovered, boolean focus, int zoom,
			Color disabledColor, Color selectionFill, Color borderColor, Color highlightFill) {
		// Spacers draw nothing, and neither does an item that was given no width.
		if (kind != 0 || width == 0) {
			return;
		}
		final Color fore = buffer.getForeground();
		buffer.setForeground(disabledColor);
		if (toolbar.horizontal) {
			Toolbar.drawSeparator(buffer, x + width / 2, y + 2 * zoom, y + height - 2 * zoom);
		} else {
			buffer.drawLine(x + 2 * zoom, y + height / 2, x + width - 2 * zoom, y + height / 2);
		}
		buffer.setForeground(fore);
	}

	@Override
	protected boolean isAvailable(boolean mustHaveIconOnly) {
		return false;
	}

	@Override
	boolean isGrowable() {
		return kind == 2;
	}

	@Override
	void populateMenu(@NotNull MenuBuilder menu) {
		if (kind == 0) {
			menu.addSeparator();
		}
	}
}
