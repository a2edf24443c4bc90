package norterex;

import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

/**
 * Where over a control a transient message is shown.
 */
enum DisplayArea {
	TOP_HALF;

	/** The top edge of a message of the given height over the given control bounds. */
	int getTop(@NotNull Rectangle bounds, int height) {
		return bounds.y + Math.max(0, bounds.height / 4 - height / 2);
	}
}
