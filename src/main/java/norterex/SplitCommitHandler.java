/*
 * Handles splitting a commit picked in the history. hasCommit reports whether the selection holds
 * a commit. confirmSplit shows a confirmation dialog whose callback counts the usage and starts
 * the split through RebaseRunner. The repository and commit id are captured before the dialog, so
 * the callback works from those values and does not read the selection again.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

public final class SplitCommitHandler {
	private final ActionEnvironment environment;
	private final AppContext appContext;

	private final String title;

	public SplitCommitHandler(@NotNull ActionEnvironment environment, @NotNull AppContext appContext, String title) {
		this.environment = environment;
		this.appContext = appContext;

		this.title = title;
	}

	public boolean hasCommit(@NotNull SelectedCommits selection) {
		GraphCommitInfo commit = selection.getCommit();
		return commit != null;
	}

	public void confirmSplit(@NotNull SelectedCommits selection) {
		GraphCommitInfo commit = selection.getCommit();
		// With no commit selected, the method returns without showing any dialog.
		if (commit == null) {
			return;
		}

		final Model model = commit.getRepository();
		final ObjectId commitId = commit.getId();

		ConfirmDialog.show("sgHistorySplitConfirm", DialogIcons.question(),
			"Do you want to split the selected commit into multiple commits?", // no I18N
			"This will put the commit's changes into the Index. Unstage those changes that should go into a second commit, then commit the staged changes. Commit the remaining changes in a second (or third) commit.\n\nAfter you are done, process the remaining commits by continuing the rebase.", // no I18N
			"Split", // no I18N
			appContext.getSettings(), "splitCommit", // no I18N
			environment.getShell(), () -> {
				// The usage counter key is this handler's title plus ".split", so each handler
				// counts under its own title.
				appContext.getUsageStatistics().count(title + ".split"); // no I18N
				RebaseRunner.splitCommit(commitId, model, environment, appContext);
			});
	}
}
