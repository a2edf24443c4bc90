/*
 * Answers SWT accessibility queries for a toolbar: the toolbar itself reports as a tool bar, and
 * each of its items as a push button addressed by its index in toolbar.items.
 */
package norterex;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

/**
 * Describes a {@link Toolbar} to screen readers: a tool bar whose children are its items.
 */
final class AccessibilityControlListener extends AccessibleControlAdapter {
	@NotNull private final Toolbar toolbar;

	AccessibilityControlListener(@NotNull Toolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void getRole(AccessibleControlEvent e) {
		e.detail = e.childID == ACC.CHILDID_SELF ? ACC.ROLE_TOOLBAR : ACC.ROLE_PUSHBUTTON;
	}

	@Override
	public void getChildCount(AccessibleControlEvent e) {
		e.detail = toolbar.items.size();
	}

	@Override
	public void getChildAtPoint(AccessibleControlEvent e) {
		// Event coordinates arrive in display space and are converted before the hit test; a point
		// on no item answers with the toolbar itself.
		final Point point = toolbar.toControl(e.x, e.y);
		final ToolbarItem item = toolbar.itemAt(point.x, point.y);
		e.childID = item != null ? toolbar.items.indexOf(item) : ACC.CHILDID_SELF;
	}

	@Override
	public void getState(AccessibleControlEvent e) {
		// Any child id outside the item range, including the toolbar itself, reports a normal
		// state; the hovered item also reports hot tracking.
		if (e.childID >= 0 && e.childID < toolbar.items.size()) {
			final ToolbarItem item = (ToolbarItem)toolbar.items.get(e.childID);
			e.detail = item.isAvailable(false) ? ACC.STATE_FOCUSABLE : ACC.STATE_DISABLED;
			if (item == toolbar.hoveredItem) {
				e.detail |= ACC.STATE_HOTTRACKED;
			}
		} else {
			e.detail = ACC.STATE_NORMAL;
		}
	}
}
