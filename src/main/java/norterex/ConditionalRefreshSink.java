/*
 * Passes refresh work on to a RepositoryRefresher after checking each argument for null. Tasks go
 * through unchanged, and the busy and file-monitor queries are answered by the refresher.
 * Repository commands and refresh jobs are instead wrapped together with the enabled state that
 * the repository scope reports at the moment they are enqueued.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ConditionalRefreshSink implements RefreshSink {
	private final RepositoryScope repository;
	private final RepositoryRefresher sink;

	public ConditionalRefreshSink(@NotNull RepositoryScope repository, @NotNull RepositoryRefresher refresher) {
		// The @NotNull annotations alone do not stop a null, so each entry point throws
		// IllegalArgumentException naming the argument's position.
		if (repository == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else if (refresher == null) {
			throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		} else {
			this.sink = refresher;
			this.repository = repository;
		}
	}

	@Override
	public void enqueueCommand(@NotNull RepositoryTask task) {
		if (task == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else {
			this.sink.enqueueCommand(task);
		}
	}

	@Override
	public void enqueueRepositoryCommand(@NotNull RepositoryCommand command) {
		if (command == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else {
			// isEnabledState() is read here, at enqueue time, and handed to the wrapper along with
			// the command.
			this.sink.enqueueRepositoryCommand(new ConditionalTask(command, this.repository.isEnabledState()));
		}
	}

	@Override
	public void refreshChangedRoots(@NotNull Job job, @NotNull RefreshRequest request) {
		if (job == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else if (request == null) {
			throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		} else {
			// As with commands, the job is wrapped with the enabled state read now, while the
			// request is passed on as it is.
			this.sink.refreshChangedRoots(new ConditionalSource(job, this.repository.isEnabledState()), request);
		}
	}

	@Override
	public boolean isBusy() {
		return this.sink.isBusy();
	}

	@Override
	public boolean isFileMonitorActive() {
		return this.sink.isFileMonitorActive();
	}

	@Override
	public void enqueueTask(@NotNull Task task) {
		if (task == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else {
			this.sink.enqueueTask(task);
		}
	}
}
