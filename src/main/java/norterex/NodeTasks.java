package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the follow-up work for a repository node of the log window in the background.
 */
final class NodeTasks {
	private NodeTasks () {
	}

	/** Runs the jobs one after the other on the global background thread. */
	@NotNull
	static Executor defaultExecutor () {
		return GlobalScheduler.getInstance ()::schedule;
	}

	static void schedule (@NotNull Runnable task, @NotNull Executor executor) {
		executor.execute (task);
	}
}
