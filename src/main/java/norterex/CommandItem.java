/*
 * Draws one command as a toolbar item and forwards clicks and menu population to it. measure sets
 * the measured size from the command's image, or from its label text when it has no image, and
 * sets it to zero when the command is hidden. paintContent then uses the x, y, width and height
 * fields to draw the highlight, the centered image or text, and the focus rectangle. Each step
 * reads the command's current checked, enabled and visible state, so the item keeps no state
 * beyond its toolbar and command.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link Toolbar} button of a command: shows its image (or its label), its checked and enabled state, and runs it when clicked.
 */
final class CommandItem extends ToolbarItem {
	@NotNull private final Toolbar toolbar;
	@NotNull private final Command command;

	CommandItem(@NotNull Toolbar toolbar, @NotNull Command command) {
		this.toolbar = toolbar;
		this.command = command;
	}

	@Nullable
	String getToolTip() {
		// Falls back to the label when the command has no description, so this is null only when
		// both are null.
		return command.getDescription() != null ? command.getDescription() : command.getLabel();
	}

	@Override
	protected void measure(@NotNull GC gc, int zoom) {
		if (!command.isVisible()) {
			measuredWidth = 0;
			measuredHeight = 0;
			return;
		}
		// Padding scales with zoom: at zoom 2 it is 6 pixels per side, so a 16x16 image measures
		// 28x28.
		final int padding = 3 * zoom;
		final Nameable image = command.getImage();
		if (image != null) {
			measuredWidth = image.getWidth() + 2 * padding;
			measuredHeight = image.getHeight() + 2 * padding;
		} else {
			final Point extent = gc.textExtent(text());
			measuredWidth = extent.x + 2 * padding;
			measuredHeight = extent.y + 2 * padding;
		}
	}

	@Override
	public void paintContent(@NotNull GC buffer, boolean hovered, boolean focus, int zoom,
			Color disabledColor, Color selectionFill, Color borderColor, Color highlightFill) {
		// Items with no area draw nothing.
		if (width == 0 || height == 0) {
			return;
		}
		// The buffer's colors are saved here and restored at the end, so later painting on the
		// same GC is not affected.
		final Color back = buffer.getBackground();
		final Color fore = buffer.getForeground();
		if (command.isChecked() || hovered) {
			// Checked wins over hover: a checked item uses the selection fill even while hovered.
			buffer.setBackground(command.isChecked() ? selectionFill : highlightFill);
			buffer.fillRectangle(x, y, width, height);
			if (borderColor != null) {
				buffer.setForeground(borderColor);
				// One pixel is taken off each dimension so the outline stays inside the item's
				// area.
				buffer.drawRectangle(x, y, width - 1, height - 1);
			}
		}
		final Nameable image = command.getImage();
		if (image != null) {
			// The image is centered: in a 28-pixel-wide item a 16-pixel image starts at x + 6. The
			// enabled flag selects which icon variant is drawn.
			image.getIcon(command.isEnabled()).draw(x + (width - image.getWidth()) / 2, y + (height - image.getHeight()) / 2, image.getHeight(), buffer);
		} else {
			// Without an image, the label is drawn in the saved foreground, or in the disabled
			// color when the command is disabled.
			buffer.setForeground(command.isEnabled() ? fore : disabledColor);
			final Point extent = buffer.textExtent(text());
			buffer.drawText(text(), x + (width - extent.x) / 2, y + (height - extent.y) / 2, true);
		}
		// The focus rectangle is drawn only for the focused item and only while the toolbar's
		// focusRect is non-null.
		if (focus && toolbar.focusRect != null) {
			buffer.drawFocus(x, y, width, height);
		}
		buffer.setBackground(back);
		buffer.setForeground(fore);
	}

	@Override
	protected boolean isAvailable(boolean mustHaveIconOnly) {
		// With mustHaveIconOnly the command must also be enabled; otherwise visibility alone
		// decides.
		return command.isVisible() && (!mustHaveIconOnly || command.isEnabled());
	}

	@Override
	void populateMenu(@NotNull MenuBuilder menu) {
		menu.add(command);
	}

	@Override
	void click() {
		// Clicks on a disabled command are ignored.
		if (command.isEnabled()) {
			command.run();
		}
	}

	@NotNull
	private String text() {
		final String label = command.getLabel();
		// Returning an empty string keeps textExtent and drawText from receiving a null label.
		return label != null ? label : "";
	}
}
