/*
 * Prune action for LFS-enabled, loaded repositories, which asks for confirmation and then hands an
 * LfsPruneJob to the dialog.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

public final class LfsPruneCommand extends ConfigAction {
	public static void confirmPrune(@NotNull final Model repository, @NotNull final ActionEnvironment environment) {
		final ConfirmDialog dialog = new ConfirmDialog(
			"sgLfsPruneConfirm",
			"LFS Prune",
			"Would you like to delete old LFS files from the local storage?",
			"This will call the remote to ensure that any LFS files to be deleted have copies on the remote before actually deleting them.",
			"Prune",
			false,
			environment.getUiContext()
		);
		dialog.show(new LfsPruneJob(environment, repository));
	}

	public LfsPruneCommand(final RepositoryActionHost actionHost, final AppContext appContext) {
		super(actionHost, appContext);
	}

	@Override
	public boolean isApplicable(@NotNull final ActionEvent event) {
		final Model repository = event.getModel();
		return repository != null && repository.isLfsEnabled() && isLoaded(repository);
	}

	@Override
	public boolean isVisible(@NotNull final ActionEvent event) {
		// Visibility uses the same check as applicability, so the action is hidden rather than
		// disabled when it cannot run.
		return isApplicable(event);
	}

	@Override
	public void perform(@NotNull final ActionEvent event) {
		final Model repository = event.getModel();
		// Without a model there is nothing to prune, so the action returns quietly.
		if (repository == null) {
			return;
		}
		confirmPrune(repository, this.environment);
	}
}
