/*
 * Background job that loads issues for the fetcher's repository in three steps: it creates a
 * project client, reads the project info, then fetches the issues. Each failure is logged and
 * shown to the user, then followed by the runnable if one was given. A cancellation returns
 * quietly without running it.
 */
package norterex;

import java.io.IOException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

class IssueFetchJob implements ProgressTask {
    final Runnable runnable;
    final Consumer consumer;
    final GitLabIssueFetcher fetcher;

    IssueFetchJob(GitLabIssueFetcher fetcher, Runnable runnable, Consumer consumer) {
        this.fetcher = fetcher;
        this.runnable = runnable;
        this.consumer = consumer;
    }

    @Override
    public String getName() {
        return "Issue Fetcher";
    }

    @Override
    public void execute(@NotNull CancelToken cancelToken) {
        GitLabProjectClient gitLabProjectClient;
        try {
            gitLabProjectClient = Assertions.requireNonNull(AbstractCommentAction.createClient(true, this.fetcher.authContext, this.fetcher.repoRef, this.fetcher.settings, this.fetcher.callback));
        } catch (GitException gitException) {
            GitLabIssueFetcher.LOG.error("Failed to create repository API", gitException);
            ErrorReporter.report(gitException, false, this.fetcher.callback);
            if (this.runnable != null) {
                this.runnable.run();
            }
            return;
        }
        // Cancel checks sit between the remote calls, so a cancelled job skips the remaining
        // requests; a call already in progress is not interrupted by this code.
        if (cancelToken.isCancelled()) {
            return;
        }
        ProjectInfo gitLabRepositoryInfo = null;
        try {
            gitLabRepositoryInfo = gitLabProjectClient.fetchProject();
        } catch (IOException | AzureHttpException exception) {
            GitLabIssueFetcher.LOG.error("Failed to read repository info", exception);
            Dialogs.showError("sgGitLabRepositoryInfoFailedToRead", "Select Issue", "Failed to read repository info.", "Failed with message: " + exception.getMessage(), false, this.fetcher.callback);
            if (this.runnable != null) {
                this.runnable.run();
            }
            return;
        }
        if (cancelToken.isCancelled()) {
            return;
        }
        GitLabProject gitLabProject = (GitLabProject) this.fetcher.repoRef.getProject();
        // Repositories with disabled issues may point to a separate issue project.
        if (Boolean.FALSE.equals(gitLabRepositoryInfo.isIssuesEnabled()) && gitLabRepositoryInfo.getIssueProject() != null) {
            gitLabProject = gitLabRepositoryInfo.getIssueProject();
        }
        try {
            // Issues are passed straight to the consumer given at construction, not collected
            // here.
            gitLabProjectClient.fetchIssues(gitLabProject, this.consumer);
        } catch (IOException | AzureHttpException exception) {
            GitLabIssueFetcher.LOG.error("Failed to fetch issues", exception);
            Dialogs.showError("sgGitLabIssuesFailedToFetch", "Select Issue", "Failed to fetch GitLab issues.", "Failed with message: " + exception.getMessage(), false, this.fetcher.callback);
            if (this.runnable != null) {
                this.runnable.run();
            }
        }
    }
}
