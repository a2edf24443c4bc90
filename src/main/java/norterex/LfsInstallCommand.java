/*
 * Action that initialises a loaded repository for Git LFS, shown behind a confirmation dialog. The
 * dialog receives an LfsInstallJob, which runs LfsInstallTask through the environment's task
 * runner.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

public final class LfsInstallCommand extends ConfigAction {
	public static void install(@NotNull final Model repository, @NotNull final ActionEnvironment environment) {
		// The dialog only receives the job through show; the install itself runs later in
		// LfsInstallTask.
		final ConfirmDialog dialog = new ConfirmDialog(
			"sgLfsInstallConfirm",
			"LFS Install",
			"Would you like to initialize this repository for Large File Support (LFS)?",
			"This will configure hooks and filters required for LFS.",
			"Install",
			false,
			environment.getUiContext()
		);
		dialog.show(new LfsInstallJob(environment, repository));
	}

	public LfsInstallCommand(final RepositoryActionHost host, final AppContext appContext) {
		super(host, appContext);
	}

	@Override
	public boolean isApplicable(@NotNull final ActionEvent event) {
		return isLoaded(event.getModel());
	}

	@Override
	public void perform(@NotNull final ActionEvent event) {
		final Model repository = event.getModel();
		// This guard is needed because perform can be called with no model even though
		// isApplicable checks isLoaded.
		if (repository == null) {
			return;
		}
		install(repository, this.environment);
	}
}
