/*
 * Runner that deletes one comment. After the inherited run path has built the GitHub service and
 * resolved the store, execute calls deleteComment on that service with the comment fixed at
 * construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SimpleGitHubAction extends AbstractGitHubAction {
   /**
    * Comment deleted by execute; set once by the constructor.
    */
   final Comment target;

   SimpleGitHubAction(GitHubActionFactory factory, AppServices services,
      RepositoryResolver repositoryResolver, Comment comment
   ) {
      super(services, repositoryResolver);
      this.target = comment;
   }

   @Override
   protected void execute(@NotNull RepoRef repo, @NotNull GitHubPullRequestService service,
      @NotNull GitHubPullRequestStore store, @NotNull GitRepository repository,
      @NotNull CommandOutputSink outputSink, @NotNull ModelNotifier notifier,
      @NotNull RefreshListener refreshListener, @NotNull Progress progress, @NotNull CancelToken cancelToken,
      @NotNull UiContext uiContext) {
      if (repo == null) {
         reportNull(0);
      }

      if (service == null) {
         reportNull(1);
      }

      if (store == null) {
         reportNull(2);
      }

      if (repository == null) {
         reportNull(3);
      }

      if (outputSink == null) {
         reportNull(4);
      }

      if (notifier == null) {
         reportNull(5);
      }

      if (refreshListener == null) {
         reportNull(6);
      }

      if (progress == null) {
         reportNull(7);
      }

      if (cancelToken == null) {
         reportNull(8);
      }

      if (uiContext == null) {
         reportNull(9);
      }

      // Unlike LabelledGitHubAction, this call goes straight to the service rather than through
      // store.update, and execute declares no checked exceptions.
      service.deleteComment(this.target);
   }

   // Throws the exception for a violated @NotNull parameter.
   private static void reportNull(int i) {
      String format = "Argument %s for @NotNull parameter must not be null";
      Object[] args = new Object[1];

      // The index equals the position of the null parameter in execute; for example, 4
      // (outputSink) gives "Argument 4 for @NotNull parameter must not be null".
      switch (i) {
      case 0:
      default:
         args[0] = "0";
         break;
      case 1:
         args[0] = "1";
         break;
      case 2:
         args[0] = "2";
         break;
      case 3:
         args[0] = "3";
         break;
      case 4:
         args[0] = "4";
         break;
      case 5:
         args[0] = "5";
         break;
      case 6:
         args[0] = "6";
         break;
      case 7:
         args[0] = "7";
         break;
      case 8:
         args[0] = "8";
         break;
      case 9:
         args[0] = "9";
      }

      String message = String.format(format, args);

      throw new IllegalArgumentException(message);
   }
}
