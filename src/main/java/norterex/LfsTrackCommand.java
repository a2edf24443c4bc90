/*
 * Action that runs track on the refs of the selected files as a background task, then reports the
 * whole repository as changed. It is offered only when the model has LFS enabled, is loaded,
 * git-lfs is on the PATH and at least one item is selected.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * LFS Track: lets LFS manage the selected files ({@code git lfs track}, which writes their paths to {@code .gitattributes}).
 */
public final class LfsTrackCommand extends ConfigAction {
	public LfsTrackCommand(final RepositoryActionHost host, final AppContext appContext) {
		super(host, appContext);
	}

	@Override
	public boolean isApplicable(@NotNull final ActionEvent event) {
		final Model model = event.getModel();
		// The PATH lookup in LfsSupport runs only once, so it costs nothing after the first check.
		return model != null && model.isLfsEnabled() && isLoaded(model) && LfsSupport.isAvailable() && !event.getCollection().getItems().isEmpty();
	}

	@Override
	public void perform(@NotNull final ActionEvent event) {
		final Model repository = event.getModel();
		// The model is read again here; without one there is nothing to run.
		if (repository == null) {
			return;
		}
		final Collection refs = event.getCollection().getItems().stream().map(file -> file.getRef()).toList();
		this.environment.runTask(new RepositoryListTask(refs) {
			@Override
			protected Result execute(@NotNull final List paths, @NotNull final GitRepository gitRepository, @NotNull final CommandOutputSink output,
									 @NotNull final ChangeNotifier notifier, @NotNull final Progress progress, @NotNull final CancelToken cancel) throws GitException {
				gitRepository.createRebaseOperations().track(paths, output.getOutputMode());
				// Notifies from the root recursively, because changing the attributes can affect
				// the LFS state of any file.
				notifier.notifyChanged(ContextRef.ROOT, AccessMode.ALL, true);
				return null;
			}
		}, new TaskOptions("LFS Track"));
	}
}
