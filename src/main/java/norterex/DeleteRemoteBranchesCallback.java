/*
 * Acts on the answer of an option confirm dialog about remote branches. Nothing happens unless the
 * answer was CONFIRM; then the dialog's checkbox picks which job is posted to the refresh sink.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes the remote branches once confirmed, from the remote repository too when its option was chosen.
 */
final class DeleteRemoteBranchesCallback extends BackgroundTask {
	@NotNull
	private final OptionConfirmDialog dialog;
	@NotNull
	private final RepoRef repository;
	@NotNull
	private final List<Branch> branches;
	@NotNull
	private final RefreshSink refreshSink;

	DeleteRemoteBranchesCallback(@NotNull OptionConfirmDialog dialog, @NotNull RepoRef repository, @NotNull List<Branch> branches,
	                             @NotNull RefreshSink refreshSink) {
		this.dialog = dialog;
		this.repository = repository;
		this.branches = branches;
		this.refreshSink = refreshSink;
	}

	@Override
	public void handleOption(int option) {
		if (option != ConfirmDialog.CONFIRM) {
			return;
		}
		// When the box is checked, DeleteBranchesTask removes the branches from the remote.
		// Otherwise a DeleteRefsJob with no local branches deletes only the remote-tracking refs
		// here, and the branches stay on the server.
		final Job job = dialog.isChecked() ? new DeleteBranchesTask(repository, branches) : new DeleteRefsJob(repository, null, List.of(), branches);
		refreshSink.post(job, new TaskOptions("Delete branches"));
	}
}
