/*
 * Puts a line comment on a pull request identified by a local commit key. execute resolves the
 * remote pull request with findPullRequest and hands it to a PendingCommentSubmitter, which reads
 * this object's commentSettings and commentText when it posts. findPullRequest cross-checks the
 * local pull request summaries, the refresh cache and the remote pull request. A comment is placed
 * only when the local merge commit matches the remote head.
 */
package norterex;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PullRequestCommentLoader extends AbstractGitHubAction {
   private final Resolver cache;
   private final ObjectId pullRequestKey;
   private final int number;
   /**
    * Both fields are read by PendingCommentSubmitter through its owner reference.
    */
   final FilePath commentSettings;
   final String commentText;

   public PullRequestCommentLoader(Resolver cache, AppServices services, ObjectId pullRequestKey, int number, FilePath commentSettings, String commentText) {
      super(services, cache);
      this.cache = cache;
      this.pullRequestKey = pullRequestKey;
      this.number = number;
      this.commentSettings = commentSettings;
      this.commentText = commentText;
   }

   @Override
   protected void execute(@NotNull RepoRef repoRef, @NotNull GitHubPullRequestService service, @NotNull GitHubPullRequestStore store, @NotNull GitRepository repository, @NotNull CommandOutputSink outputSink, @NotNull ModelNotifier notifier, @NotNull RefreshListener refreshListener, @NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext uiContext) throws IOException, GitException {
      GitHubPullRequest pullRequest = this.findPullRequest(this.pullRequestKey, service, repository.openHandle().getRepository());
      // A null result covers two cases, no local summary and no cache entry, and both produce this
      // one message.
      if (pullRequest == null) {
         throw new GitException("Could not determine pull request to comment on", "Try to refresh the GitHub data.");
      } else {
         PendingCommentSubmitter submitter = new PendingCommentSubmitter(this, store, pullRequest, service);
         submitter.start(this.pullRequestKey, this.commentSettings, this.number, false, repository);
      }
   }

   @Nullable
   private GitHubPullRequest findPullRequest(ObjectId key, GitHubPullRequestService service, Repository2 repo) throws IOException, GitException {
      // Summaries are loaded from the repository's note refs and looked up by the commit key.
      PullRequestSummary summary = (PullRequestSummary)BasePullRequestModel.loadPullRequests(NoteRefs.load(repo, false), repo).get(key);
      if (summary == null) {
         return null;
      } else {
         // The cache is looked up by the repository root directory.
         RefreshCache entry = this.cache.lookup(new ClientOptions(repo.getRootDir()));
         if (entry == null) {
            return null;
         } else {
            PullRequestItem item = Resolver.findPullRequest(entry, summary.getKey());
            if (item == null) {
               throw new GitException("Pull request not (yet) fetched from repository.", "Try to refresh the GitHub data.");
            } else {
               List parents = repo.getCommit(key).getParents();
               // The local commit must be a merge with exactly two parents; a commit with one
               // parent, for example, fails here.
               if (parents.size() != 2) {
                  throw new GitException("Local pull request commit is invalid.", "The local commit is no merge commit. Re-fetch the pull request and try again.");
               } else {
                  long pullRequestNumber = summary.getNumber();
                  GitHubPullRequest pullRequest = service.getPullRequest(item.getData().getNodeId());
                  if (pullRequest == null) {
                     throw new GitException("Pull request #" + pullRequestNumber + " could not be read.");
                  } else if (!Objects.equals(parents.get(1), ((HostedCommit)pullRequest.getHead().getCommit()).getSha())) {
                     throw new GitException("Pull request refers to a different commit.", "This might mean that the pull request has been updated in the meanwhile. Re-fetch it and try again.");
                  } else {
                     return pullRequest;
                  }
               }
            }
         }
      }
   }

}
