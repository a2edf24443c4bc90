/*
 * Drives a toolbar from SWT events. Paint and resize go to the toolbar, mouse moves keep its
 * hovered item and tooltip current, and a left-button press followed by a release over the same
 * item clicks it. The listener writes the toolbar's pressedItem, hoveredItem and keyboardFocus
 * fields directly, so it shares that state with the toolbar's own painting.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paints a {@link Toolbar}, tracks the item under the mouse and clicks the item on which the mouse was pressed and released.
 */
final class ToolbarEventListener implements Listener {
	@NotNull private final Toolbar toolbar;

	ToolbarEventListener(@NotNull Toolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleEvent(Event event) {
		switch (event.type) {
			case SWT.Paint -> toolbar.paint(event);
			case SWT.Resize -> toolbar.scheduleRedraw();
			case SWT.MouseEnter, SWT.MouseMove -> setHovered(toolbar.itemAt(event.x, event.y));
			case SWT.MouseExit -> setHovered(null);
			case SWT.MouseDown -> {
				if (event.button == 1) {
					// Remembers the item under a left press; it is null when the press misses
					// every item, so the later release clicks nothing.
					toolbar.pressedItem = toolbar.itemAt(event.x, event.y);
					toolbar.keyboardFocus = false;
					toolbar.redraw();
				}
			}
			case SWT.MouseUp -> {
				// The pressed item is cleared on any release, whatever the button, so a drag that
				// ends elsewhere leaves nothing pressed.
				final ToolbarItem pressed = toolbar.pressedItem;
				toolbar.pressedItem = null;
				toolbar.redraw();
				// Only a left release over the very item that was pressed counts as a click, and
				// the click listener hears of it before the item acts.
				if (event.button == 1 && pressed != null && pressed == toolbar.itemAt(event.x, event.y)) {
					if (toolbar.clickListener != null) {
						toolbar.clickListener.accept(pressed);
					}
					pressed.click();
				}
			}
			default -> {
			}
		}
	}

	private void setHovered(@Nullable ToolbarItem item) {
		// The identity check skips the tooltip reset and redraw while the mouse moves within the
		// same item; items that are not command items clear the tooltip.
		if (toolbar.hoveredItem != item) {
			toolbar.hoveredItem = item;
			toolbar.setToolTipText(item instanceof CommandItem commandItem ? commandItem.getToolTip() : null);
			toolbar.redraw();
		}
	}
}
