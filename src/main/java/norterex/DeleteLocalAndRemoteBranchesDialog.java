/*
 * A confirmation dialog whose checkbox decides whether the branches are also removed from the
 * remote. Once super.open returns CONFIRM, open queues a DeleteRefsJob for the local branches on
 * the environment's refresh sink. When the box is also checked, it then queues a
 * DeleteBranchesTask for the separate remotes list. Any other answer queues nothing, and the code
 * is returned either way.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks whether to delete local branches, with the option to delete the branches they track from the remote too.
 */
final class DeleteLocalAndRemoteBranchesDialog extends OptionConfirmDialog {
	@NotNull
	private final List<Branch> branches;
	@NotNull
	private final List<Branch> remotes;
	@NotNull
	private final RepoRef repository;
	@NotNull
	private final ActionEnvironment environment;

	DeleteLocalAndRemoteBranchesDialog(@Nullable Object status, @NotNull String key, @NotNull String title, @NotNull String message,
	                                   @Nullable String details, @NotNull String confirmLabel, @NotNull String cancelLabel, boolean confirmIsDefault,
	                                   @NotNull UiContext uiContext, @NotNull String optionLabel, @NotNull List<Branch> branches,
	                                   @NotNull List<Branch> remotes, @NotNull RepoRef repository, @NotNull ActionEnvironment environment) {
		// The checkbox starts in the state read from the PRESELECT_DELETE_FROM_REMOTE setting.
		super(status, key, title, message, details, optionLabel, DeleteBranchTagAction.PRESELECT_DELETE_FROM_REMOTE.getValue(), confirmLabel,
		      cancelLabel, confirmIsDefault, uiContext);
		this.branches = branches;
		this.remotes = remotes;
		this.repository = repository;
		this.environment = environment;
	}

	@Override
	public int open(@NotNull Gravity gravity) {
		final int code = super.open(gravity);
		if (code == CONFIRM) {
			final RefreshSink refreshSink = environment.getRefreshSink();
			// With no worktree and an empty remote list, DeleteRefsJob only runs branch -D on each
			// local branch; the local and remote deletions are posted as two separate jobs, in
			// this order.
			refreshSink.post(new DeleteRefsJob(repository, null, branches, List.of()), new TaskOptions("Delete branches"));
			if (isChecked()) {
				// Uses remotes rather than branches, so the caller decides which branches on the
				// remote belong to the local ones.
				refreshSink.post(new DeleteBranchesTask(repository, remotes), new TaskOptions("Delete branches from remote"));
			}
		}
		return code;
	}
}
