/*
 * Background task handed to the create-pull-request dialog. On perform it reads the selected
 * target, draft flag, title and description from the dialog, then asks the isolated runner to
 * build a GitHub pull-request service and have the resolved repository client create the pull
 * request with those values.
 */
package norterex;

class CreatePullRequestCallback
  extends BackgroundTask
{
  final GitHubCreatePullRequestDialog action;
  final IsolatedRunner runner;
  final Branch baseBranch;
  final CreatePullRequestOperation operation;

  CreatePullRequestCallback( CreatePullRequestOperation operation, GitHubCreatePullRequestDialog action, IsolatedRunner runner, Branch baseBranch ) {
    this.operation = operation;
    this.action = action;
    this.runner = runner;
    this.baseBranch = baseBranch;
  }

  @Override
  protected void perform() {
    // Dialog values are read once here, before the runner starts, so the lambda works with this
    // snapshot rather than querying the dialog again.
    final PullRequestTarget target = this.action.getSelectedTarget();
    final boolean draft = this.action.isDraft();
    final RepoSettings repo = target.getRepository();
    final ApiPair<String, String> titleAndDescription = this.action.getTitleAndDescription();
    runner.run(
      repo,
      titleAndDescription,
      ( context, repoId, path, errors, repository, repositoryStore, monitor, killSwitch, uiContext ) -> {
        // Only the first element of the returned pair is used; the service is handed to execute
        // alongside the client.
        final GitHubPullRequestService service = (GitHubPullRequestService)AbstractGitHubAction.buildActionFor(
          true, operation.services, context, (RepoSettings)repoId, operation.services.getClock(), uiContext
        ).first;
        operation.repositoryResolver.resolve( context.getProvider() ).execute( client -> {
          // The pair's first element is the title and its second the description; baseBranch (the
          // ref the operation passed in) is the third argument and the target's branch the fourth.
          client.createPullRequest( repo, titleAndDescription.first, baseBranch.getShortName(), target.getBranch().getShortName(), titleAndDescription.second, draft );
        }, service );
      }
    );
  }
}
