/*
 * Adapts a Runnable into a command: performing the command runs the wrapped runnable on whichever
 * thread calls perform.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RunnableAction extends Command {

	private final Runnable runnable;

	public RunnableAction(@NotNull Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	protected void perform() {
		runnable.run();
	}

}
