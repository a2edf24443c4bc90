/*
 * Posts the owner's comment text on a pull request line through the store's update. Outside a
 * pending review, it makes sure the new comment ends up published.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

class PendingCommentSubmitter extends LineCommentAction {
   final GitHubPullRequestStore commentSink;
   final GitHubPullRequest pullRequest;
   final GitHubPullRequestService api;
   final PullRequestCommentLoader owner;

   PendingCommentSubmitter(PullRequestCommentLoader owner, GitHubPullRequestStore commentSink, GitHubPullRequest pullRequest, GitHubPullRequestService api) {
      super();
      this.owner = owner;
      this.commentSink = commentSink;
      this.pullRequest = pullRequest;
      this.api = api;
   }

   @Override
   public boolean submit(@Nullable Integer line, int firstIndex, int lastIndex, CommentContext context) throws IOException {
      // When no line was chosen, nothing is posted and false is returned.
      if (line == null) {
         return false;
      } else {
         try {
            this.commentSink.update((service) -> {
               LineComment comment = service.addLineComment(this.pullRequest, this.owner.commentSettings, line, this.owner.commentText);
               // When the pull request itself carries the pending flag, the comment is left inside
               // the pending review.
               if (!this.pullRequest.getReviewFlags().contains(PullRequestFlag.pending)) {
                  // a comment that landed in a pending review is published right away
                  String reviewId = comment.getPendingReviewId();
                  if (reviewId != null) {
                     service.publishReview(reviewId);
                     // The returned comment replaces the one from addLineComment, so the check
                     // below sees the state after publishing.
                     comment = service.addComment(comment.getId(), this.pullRequest);
                     if (comment.getPendingReviewId() != null) {
                        throw new IOException("The comment has been added, but it appears to have been unexpectedly assigned to a pending review.\n\nThis could be due to a timing issue during the process. Please double-check your review on GitHub in the browser to confirm that your newly added comment is visible as expected.");
                     }
                  }
               }

               return comment;
            }, this.api);
            return true;
         } catch (AzureHttpException e) {
            throw new IOException("Operation cancelled", e);
         }
      }
   }
}
