package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.jetbrains.annotations.NotNull;

/**
 * Whether a horizontal toolbar may shrink to its overflow item: when its layout gives it the free width of its row.
 */
final class ToolbarSizing {
	private ToolbarSizing() {
	}

	static boolean isShrinkable(@NotNull Toolbar toolbar) {
		return toolbar.getLayoutData() instanceof GridData data && data.grabExcessHorizontalSpace && data.horizontalAlignment == SWT.FILL;
	}
}
