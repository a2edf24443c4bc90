package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Action to drop the local data of a pull request.
 */
public class DropLocalPullRequestDataAction extends PullRequestActionBase {
	/**
	 * Constructs an action.
	 *
	 * @param context the dialog/frame context hosting the action
	 */
	public DropLocalPullRequestDataAction(ActionHost context) {
		super(context, false);
	}

	@Override
	protected boolean isEnabled(@NotNull GitHubPullRequest pr) {
		return true;
	}

	@Override
	protected void execute(@NotNull GitHubPullRequest pr, RepositoryViewState context, @NotNull ActionContext ctx) {
		Model model = context.getModel();

		// The branch comes from the anchor alone, the same derivation the close task uses for the
		// branch it deletes.
		Branch branch = PullRequestSummary.fromAnchor(pr.getAnchor());

		// A one-element list drops the local data of just this request.
		ctx.getRunner().run(new DropLocalDataTask(model, List.of(branch)),
				new TaskOptions("Drop Local Pull Request Data"));
	}
}
