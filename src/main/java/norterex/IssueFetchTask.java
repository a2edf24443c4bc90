/*
 * Loads pull-request data for the fetcher's repository on a background thread. It builds a GitHub
 * service from the owner's shared fields, reads the repository info, picks which repository to
 * stream from and streams the items into the consumer. A failure at any step logs the error,
 * informs the user and runs the optional failure callback. A cancellation seen between steps ends
 * the task quietly without that callback.
 */
package norterex;

import java.io.IOException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

class IssueFetchTask implements ProgressTask {
   final Runnable onFailure;
   final Consumer onIssues;
   final IssueFetcher owner;

   IssueFetchTask(IssueFetcher owner, Runnable onFailure, Consumer onIssues) {
      this.owner = owner;
      this.onFailure = onFailure;
      this.onIssues = onIssues;
   }

   @Override
   public String getName() {
      return "Issue Fetcher";
   }

   @Override
   public void execute(@NotNull CancelToken cancelToken) {
      GitHubPullRequestService service;
      try {
         // The action is built only to get its api, which is cast to the pull request service and
         // asserted non-null.
         service = Assertions.assertNotNull((GitHubPullRequestService)AbstractGitHubAction.buildAction(true, this.owner.repositoryRef, this.owner.services, this.owner.idFactory, this.owner.usageTracker, this.owner.uiContext).api);
      } catch (GitException e) {
         IssueFetcher.LOGGER.e("Failed to create repository API", e);
         ErrorReporter.report(e, false, this.owner.uiContext);
         if (this.onFailure != null) {
            this.onFailure.run();
         }

         return;
      }

      // Cancellation is checked before each remote step, and a cancelled task returns without
      // calling onFailure.
      if (!cancelToken.isCancelled()) {
         RepositoryInfo info;
         try {
            info = service.fetchRepositoryInfo();
         } catch (IOException e) {
            IssueFetcher.LOGGER.e("Failed to read repository info", e);
            Dialogs.showError("sgGitHubRepositoryInfoFailedToRead", "Select Issue", "Failed to read repository info.", "Failed with message: " + e.getMessage(), false, this.owner.uiContext);
            if (this.onFailure != null) {
               this.onFailure.run();
            }

            return;
         }

         if (!cancelToken.isCancelled()) {
            RepoSettings repository = (RepoSettings)this.owner.repositoryRef.getRepository();
            // fall back to the parent repository when issues are disabled here
            if (Boolean.FALSE.equals(info.getIssuesEnabled()) && info.getParent() != null) {
               repository = info.getParent();
            }

            try {
               // The cancel token is passed on, so stopping mid-stream is left to the service.
               service.streamPullRequests(repository, this.onIssues, cancelToken);
            } catch (IOException e) {
               IssueFetcher.LOGGER.e("Failed to fetch issues", e);
               Dialogs.showError("sgGitHubIssuesFailedToFetch", "Select Issue", "Failed to fetch GitHub issues.", "Failed with message: " + e.getMessage(), false, this.owner.uiContext);
               if (this.onFailure != null) {
                  this.onFailure.run();
               }

            }
         }
      }
   }
}
