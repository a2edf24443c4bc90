/*
 * Shows a confirm dialog and, when the user confirms, posts a job that deletes the given branch
 * for the worktree path. The code returned by the superclass's open decides whether anything is
 * posted, and the four kept fields are read only there.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks whether to remove the worktree a local branch is attached to; when confirmed removes it and deletes the branch.
 */
final class RemoveWorktreeDialog extends ConfirmDialog {
	@NotNull
	private final Path worktreePath;
	@NotNull
	private final RepoRef repository;
	@NotNull
	private final Branch branch;
	@NotNull
	private final ActionEnvironment environment;

	RemoveWorktreeDialog(@Nullable Object status, @NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
	                     @NotNull String confirmLabel, @NotNull String cancelLabel, boolean confirmIsDefault, @NotNull UiContext uiContext,
	                     @NotNull List<Branch> remotes, @NotNull WorktreeManager worktreeManager, @NotNull Path worktreePath,
	                     @NotNull RepoRef repository, @Nullable Worktree worktree, @NotNull Branch branch, @NotNull ActionEnvironment environment) {
		super(status, key, title, message, details, confirmLabel, cancelLabel, confirmIsDefault, uiContext);
		this.worktreePath = worktreePath;
		this.repository = repository;
		this.branch = branch;
		this.environment = environment;
	}

	@Override
	public int open(@NotNull Gravity gravity) {
		final int code = super.open(gravity);
		// Any other code, such as a cancel, posts nothing; the code is returned unchanged so
		// callers can still tell confirm from cancel.
		if (code == CONFIRM) {
			environment.getRefreshSink().post(new DeleteRefsJob(repository, worktreePath, List.of(branch), List.of()),
			                                  new TaskOptions("Remove worktree"));
		}
		return code;
	}
}
