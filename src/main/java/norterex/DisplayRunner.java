package norterex;

import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Runs tasks on the UI thread of a display, later; tasks given after the display is gone are dropped.
 */
final class DisplayRunner implements Executor {
	@NotNull
	private final Display display;

	private DisplayRunner(@NotNull Display display) {
		this.display = display;
	}

	@NotNull
	static DisplayRunner of(@NotNull Display display) {
		return new DisplayRunner(display);
	}

	@Override
	public void execute(@NotNull Runnable task) {
		if (!display.isDisposed()) {
			display.asyncExec(task);
		}
	}
}
