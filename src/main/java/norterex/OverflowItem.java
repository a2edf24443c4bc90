/*
 * A toolbar button that opens a popup: its builder's menu, or else a menu of the toolbar's other
 * items that were laid out with zero width. It is sized from its icon or symbol text plus padding
 * and painted centered, with a highlight when hovered. With neither builder nor icon it stays
 * hidden unless some overflowable item was measured but got no space. Only an item with a builder
 * can itself go into the toolbar's overflow, as a submenu.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link Toolbar} button that opens a popup menu: either with its own menu, or the toolbar's menu of the items
 * that did not fit.
 */
final class OverflowItem extends ToolbarItem {
	private final Toolbar toolbar;
	@Nullable private final Action icon;
	@Nullable private final String symbolText;
	@NotNull private final String menuText;
	@Nullable private final PopupMenuProvider builder;

	OverflowItem(@NotNull Toolbar toolbar, @Nullable Action icon, @Nullable String symbolText, @NotNull String menuText,
			@Nullable PopupMenuProvider builder) {
		this.toolbar = toolbar;
		this.icon = icon;
		this.symbolText = symbolText;
		this.menuText = menuText;
		this.builder = builder;
	}

	/** The menu of hidden items is hidden itself while all items fit. */
	boolean isHidden() {
		// An item with its own menu or an icon is always shown.
		if (builder != null || icon != null) {
			return false;
		}
		for (Object each : toolbar.items) {
			final ToolbarItem item = (ToolbarItem)each;
			// Zero width and height with a positive measured width means the item was measured but
			// left out of the layout.
			if (item != this && item.width == 0 && item.height == 0 && item.measuredWidth > 0 && item.canOverflow()) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void measure(@NotNull GC gc, int zoom) {
		// Padding scales with zoom: at zoom 2 there are 6 pixels on each side, so a 16-pixel icon
		// measures 28.
		final int padding = 3 * zoom;
		if (icon != null) {
			measuredWidth = icon.getWidth() + 2 * padding;
			measuredHeight = icon.getHeight() + 2 * padding;
		} else {
			final Point extent = gc.textExtent(symbolText != null ? symbolText : "");
			measuredWidth = extent.x + 2 * padding;
			measuredHeight = extent.y + 2 * padding;
		}
	}

	@Override
	public void paintContent(@NotNull GC buffer, boolean hovered, boolean focus, int zoom,
			Color disabledColor, Color selectionFill, Color borderColor, Color highlightFill) {
		// Nothing is drawn while the layout gives the item no space.
		if (width == 0 || height == 0) {
			return;
		}
		// The background is saved here and restored at the end; the foreground is restored right
		// after the border.
		final Color back = buffer.getBackground();
		if (hovered) {
			buffer.setBackground(highlightFill);
			buffer.fillRectangle(x, y, width, height);
			if (borderColor != null) {
				final Color fore = buffer.getForeground();
				buffer.setForeground(borderColor);
				// Width and height minus one keep the outline inside the item's bounds.
				buffer.drawRectangle(x, y, width - 1, height - 1);
				buffer.setForeground(fore);
			}
		}
		if (icon != null) {
			icon.getIcon(true).draw(x + (width - icon.getWidth()) / 2, y + (height - icon.getHeight()) / 2, icon.getHeight(), buffer);
		} else if (symbolText != null) {
			final Point extent = buffer.textExtent(symbolText);
			buffer.drawText(symbolText, x + (width - extent.x) / 2, y + (height - extent.y) / 2, true);
		}
		buffer.setBackground(back);
	}

	@Override
	protected boolean isAvailable(boolean mustHaveIconOnly) {
		// When only icon items may show, a symbol text counts as an icon too.
		return !mustHaveIconOnly || icon != null || symbolText != null;
	}

	@Override
	void populateMenu(@NotNull MenuBuilder menu) {
		if (builder != null) {
			builder.fillMenu(menu.addSubmenu(menuText));
		}
	}

	@Override
	void click() {
		// Without a builder, the popup lists each other overflowable item with zero width, in
		// toolbar order, and opens below the button.
		toolbar.showPopup(builder != null ? builder : menu -> {
			for (Object each : toolbar.items) {
				final ToolbarItem item = (ToolbarItem)each;
				if (item != this && item.width == 0 && item.canOverflow()) {
					item.populateMenu(menu);
				}
			}
		}, x, y + height);
	}

	@Override
	boolean canOverflow() {
		// Only a builder gives content for a menu, so items without one are never put in the
		// overflow.
		return builder != null;
	}
}
