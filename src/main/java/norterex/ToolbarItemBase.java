/*
 * Base for toolbar buttons that show an icon, a label or both, plus an optional drop-down symbol.
 * measure computes the content size, the inset and the symbol offset and stores them for
 * paintContent. paintContent therefore relies on measure having run in the same measuring mode.
 * Subclasses supply the icon source and may override hooks for the label, the enabled look,
 * highlighting, the drop-down arrow, the width rule and icon drawing.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"rawtypes", "unchecked"})
abstract class ToolbarItemBase extends ToolbarItem {
	final Toolbar toolbar;

	// Offset from the item's x to the content: the padding times the zoom, plus half of any width
	// computeWidth adds.
	private int contentInset;

	// Set during paint to the text row's y when a drop-down symbol follows the text; 0 otherwise.
	protected int symbolY;

	// Offset of the drop-down symbol from the item's x. A value of 0 means there is no arrow.
	protected int symbolX;

	protected abstract @Nullable Action getIconSource();

	protected ToolbarItemBase(Toolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	protected void measure(@NotNull GC gc, int zoom) {
		// Example with a 16x16 icon, no text, an arrow, zoom 1, padding 2 and a symbol 6 wide:
		// symbolX becomes 20 and the content width 16+6+8 = 30. contentInset is then 2, symbolX
		// 22, and the measured size 34x20.
		int contentWidth = 0;
		int contentHeight = 0;

		Action icon = getIconSource();
		if (icon != null) {
			contentWidth = icon.getWidth();
			contentHeight = icon.getHeight();
		}

		symbolX = 0;
		String text = getDisplayText();
		if (text != null) {
			Point textExtent = gc.stringExtent(text);
			// With text, the symbol starts where the text ends, and the measured width covers the
			// text, a space and the symbol.
			if (hasDropDownArrow()) {
				symbolX = textExtent.x;
				textExtent.x = gc.stringExtent(text + " " + Toolbar.popupSymbolText).x;
			}
			contentWidth = Math.max(contentWidth, textExtent.x);
			// Text goes below the icon, so the heights add up while the width takes the larger of
			// the two.
			contentHeight += textExtent.y;
		}

		if (hasDropDownArrow() && text == null) {
			Point arrow = gc.stringExtent(Toolbar.popupSymbolText);
			// Without text, the arrow sits 4 pixels right of the icon, and 8 pixels per zoom step
			// are added as room.
			symbolX = contentWidth + 4;
			contentWidth += arrow.x + 8 * zoom;
		}

		int inset = toolbar.getPaddingWidth() * zoom;

		int iconWidth = contentWidth;
		// For example, the default rule turns content 10 wide and 16 high into width 16, which
		// gives an iconInset of 3.
		contentWidth = computeWidth(contentWidth, contentHeight);
		int iconInset = (contentWidth - iconWidth) / 2;
		contentInset = inset;
		contentInset += iconInset;

		// A symbolX of 0 stays 0, so paintContent still draws no arrow.
		if (symbolX > 0) {
			symbolX += iconInset + inset;
		}

		measuredWidth = contentWidth + inset * 2;
		measuredHeight = contentHeight + inset * 2;
	}

	@Override
	public final void paintContent(@NotNull GC buffer, boolean hovered, boolean focus, int zoom,
			Color disabledColor, Color selectionFill, Color borderColor, Color highlightFill) {
		Color back = buffer.getBackground();
		Color fore = buffer.getForeground();

		if (Toolbar.DEBUG) {
			buffer.setForeground(toolbar.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));

			if (contentInset > 0) {
				Toolbar.drawSeparator(buffer, x + contentInset, y, y + height);
			}
			if (symbolX > 0) {
				Toolbar.drawSeparator(buffer, x + symbolX, y, y + height);
			}

			buffer.setForeground(toolbar.getDisplay().getSystemColor(SWT.COLOR_RED));
			buffer.drawRectangle(x, y, width, height);
		}

		boolean enabled = isIconVisible();
		// A disabled item that is not selectable is not drawn at all; only the debug outlines may
		// appear.
		if (!enabled && !isSelectable()) {
			return;
		}

		Icon icon = getIcon(enabled);
		String text = getDisplayText();
		if (text != null && symbolX > 0) {
			text += " " + Toolbar.popupSymbolText;
		}

		// The fills below change the GC colors, and restoreState undoes that even when drawing
		// throws.
		int arc = GcState.saveState(buffer);
		try {
			boolean highlight = isHighlighted();

			if ((focus || highlight) && enabled) {
				buffer.setBackground(selectionFill);
				buffer.fillRectangle(x, y, width, height);

				if (borderColor != null && highlight) {
					// two-pixel bar at the bottom edge of a highlighted item
					buffer.setBackground(borderColor);
					// Switching back to the selection fill keeps the GC in the state the fill
					// above left it in.
					buffer.fillRectangle(x, y + height - 2, width, 2);
					buffer.setBackground(selectionFill);
				}
			}

			if (hovered) {
				Color shadowColor = highlightFill;
				if (borderColor != null && highlight) {
					shadowColor = borderColor;
				}
				buffer.setForeground(shadowColor);
				buffer.drawRectangle(x, y, width - 1, height - 1);
			}
		} finally {
			GcState.restoreState(buffer, arc);
		}

		// Reset on each paint, so the value reflects only the current layout.
		symbolY = 0;

		// Content shifts one pixel right and down while the focus cue is shown.
		int cueOffset = focus ? 1 : 0;
		int inset = toolbar.getPaddingWidth() * zoom;

		buffer.setForeground(enabled ? fore : disabledColor);

		// The icon goes on top and the text below, each centered within the wider of the two. For
		// example, an icon 16 wide and text 30 wide put the icon 7 pixels in.
		if (icon != null && text != null) {
			int iconY = y + inset;
			int iconWidth = icon.getWidth();
			int iconHeight = icon.getHeight();
			Point textExtent = buffer.stringExtent(text);

			int availableWidth = Math.max(iconWidth, textExtent.x);

			paintIcon(icon, x + contentInset + (availableWidth - iconWidth) / 2 + cueOffset,
					iconY + cueOffset, iconWidth, iconHeight, x, width, buffer);

			int textY = iconY + iconHeight;
			if (symbolX > 0) {
				symbolY = textY;
			}

			buffer.drawString(text, x + contentInset + (availableWidth - textExtent.x) / 2 + cueOffset,
					textY + cueOffset, true);
		} else if (icon != null) {
			int iconWidth = icon.getWidth();
			int iconHeight = icon.getHeight();
			paintIcon(icon, x + contentInset + cueOffset, y + (height - iconHeight) / 2 + cueOffset,
					iconWidth, iconHeight, x, width, buffer);
		} else if (text != null) {
			Point textExtent = buffer.stringExtent(text);
			buffer.drawString(text, x + contentInset + cueOffset,
					y + (height - textExtent.y) / 2 + cueOffset, true);
		}

		if (text == null && symbolX > 0) {
			// drop-down arrow behind an item without text
			Point arrow = buffer.stringExtent(Toolbar.popupSymbolText);
			// The arrow is centered between symbolX and the right edge. For example, width 34,
			// symbolX 22 and an arrow 6 wide give an offset of 25, the midpoint 28 minus 3.
			int offset = x + (width + symbolX - arrow.x) / 2;
			buffer.drawString(Toolbar.popupSymbolText, offset + cueOffset,
					y + (height - arrow.y) / 2 + cueOffset, true);
		}

		// Restores the colors changed by the setForeground calls above.
		buffer.setBackground(back);
		buffer.setForeground(fore);
	}

	/**
	 * Tells whether this item counts as available.
	 *
	 * @param mustHaveIconOnly whether only enabled items count
	 * @return {@code true} unless {@code mustHaveIconOnly} is set and the item is disabled
	 */
	@Override
	protected final boolean isAvailable(boolean mustHaveIconOnly) {
		return !mustHaveIconOnly || isIconVisible();
	}

	/**
	 * Tells whether this item is painted also when it is disabled.
	 *
	 * @return {@code true} (default) or {@code false}
	 */
	protected boolean isSelectable() {
		return true;
	}

	/**
	 * Provides the text of the item. Can be overridden by children.
	 *
	 * @return {@code null} for no text
	 */
	protected @Nullable String getLabel() {
		return null;
	}

	/**
	 * Whether the item is shown enabled.
	 *
	 * @return {@code true} (default) for the enabled icon and color
	 */
	protected boolean isIconVisible() {
		return true;
	}

	/**
	 * Whether the item is drawn with a highlighted background.
	 */
	protected boolean isHighlighted() {
		return false;
	}

	protected boolean hasDropDownArrow() {
		return false;
	}

	protected void paintIcon(Icon icon, int originX, int originY, int imageWidth,
			int imageHeight, int clipX, int clipWidth, GC buffer) {
		// By default, the clip values and the image width are not used; subclasses can use them to
		// crop the icon.
		icon.draw(originX, originY, imageHeight, buffer);
	}

	// Different needs, simply allow redefining it.
	protected int computeWidth(int iconWidth, int iconHeight) {
		// By default, the content is made at least as wide as it is tall.
		return Math.max(iconWidth, iconHeight);
	}

	protected final @Nullable String getDisplayText() {
		// In measuring mode the label is always used, so the measurement includes the text.
		if (toolbar.measuring) {
			return getLabel();
		}

		Action icon = getIconSource();
		// Outside measuring mode, text appears only on items without an icon source.
		if (icon == null) {
			return getLabel();
		}

		return null;
	}

	private @Nullable Icon getIcon(boolean enabled) {
		Action iconSource = getIconSource();
		// Without an icon source, paintContent gets null and draws text only.
		if (iconSource == null) {
			return null;
		}

		return iconSource.getIcon(enabled);
	}
}
