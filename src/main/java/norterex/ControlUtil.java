package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Helpers for SWT controls.
 */
public final class ControlUtil {
	private ControlUtil() {
	}

	/** Runs the action each time the composite has got a new size, once its children can be laid out. */
	public static void runOnLayout(@NotNull Composite composite, @NotNull Runnable action) {
		composite.addListener(SWT.Resize, event -> {
			if (!composite.isDisposed()) {
				action.run();
			}
		});
	}
}
