/*
 * Command that shows the worktree-add dialog. Once the dialog supplies a directory and name, it
 * registers a repository there, opens that directory in the recorder frame and notifies the host.
 * It applies only when an action context exists, and performing without one does nothing.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileRecordingOperation extends CommandBase {
	private final ActionHost listener;
	private final StandardFrame recorder;

	public FileRecordingOperation(@NotNull ActionHost actionHost, @NotNull StandardFrame recorder) {
		super(actionHost);
		if (actionHost == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else if (recorder == null) {
			throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		} else {
			// The host is kept as the listener so that it can be told about the change after the
			// new repository is registered and opened.
			this.listener = actionHost;
			this.recorder = recorder;
		}
	}

	@Override
	protected boolean isApplicable(@NotNull RepositoryViewState context, @Nullable ActionContext actionContext) {
		if (context == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else {
			return actionContext != null;
		}
	}

	@Override
	protected void performAction(@NotNull RepositoryViewState context, @Nullable ActionContext actionContext) {
		if (context == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else if (actionContext != null) {
			FilePair filePair = context.getFilePair();
			Model model = context.getModel();
			AppContext appContext = actionContext.getAppContext();
			// The file pair, model and app context are captured before the dialog is shown. In the
			// callback, registration runs through compute first, then the frame opens the
			// directory, and onChanged fires last.
			WorktreeAddDialog.show(model, actionContext.getDialogHost(), appContext, (directory, name) -> {
				RepositoryRegistry repositoryRegistry = appContext.getRepositoryRegistry();
				repositoryRegistry.compute(() -> {
					FileStatus fileStatus = context.getFileStatus();
					// The status from the view state is used if present. Otherwise it is looked up
					// in the registry by the file pair's target path.
					fileStatus = fileStatus != null ? fileStatus : repositoryRegistry.findStatus(filePair.getTarget());
					return repositoryRegistry.register(directory, fileStatus, name);
				});
				this.recorder.openRepositoryAt(directory, filePair);
				this.listener.onChanged();
			});
		}
	}
}
