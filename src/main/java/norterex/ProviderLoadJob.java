/*
 * Runs one load of a repository's hosting-provider data as a Runnable. It asks the manager for an
 * operation, executes it with no progress reporting and no cancel token, and always finishes it.
 * The optional callback runs only after the operation completes normally.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads what a hosting provider knows of a repository and runs the given action when that succeeded.
 */
final class ProviderLoadJob implements Runnable {
	@NotNull
	private final HostingProviderManager manager;
	@NotNull
	private final ServiceContext handle;
	private final boolean force;
	@NotNull
	private final Object providerKey;
	@Nullable
	private final Runnable onSuccess;

	ProviderLoadJob(@NotNull HostingProviderManager manager, @NotNull ServiceContext handle, boolean force, @NotNull Object providerKey, @Nullable Runnable onSuccess) {
		this.manager = manager;
		this.handle = handle;
		this.force = force;
		this.providerKey = providerKey;
		this.onSuccess = onSuccess;
	}

	@Override
	public void run() {
		HostingProviderOperation operation = manager.createOperation(handle, force, null, providerKey, manager.repository);
		// A null operation means there is nothing to load, so the job returns before the refresh
		// count is raised.
		if (operation == null) {
			return;
		}
		// The count is raised here and lowered in the finally block, so it stays balanced whether
		// execute returns, is cancelled or throws.
		manager.updateRefreshCount(true);
		try {
			operation.execute(ProgressReporter.NONE, CancelToken.NONE);
		} catch (RequestCancelledException ex) {
			// cancelled: a newer load replaces this one
			return;
		} finally {
			operation.finish();
			manager.updateRefreshCount(false);
		}
		// This is reached only on normal completion; a cancellation returns early and any other
		// exception propagates after the finally block.
		if (onSuccess != null) {
			onSuccess.run();
		}
	}
}
