/*
 * Creates ActionRunner instances for GitHub comment and pull-request actions. Each interface
 * method at the bottom casts its general arguments and delegates to a typed method: BaseActivity
 * becomes Comment, RepoId becomes RepoSettings, and PullRequestSource becomes PullRequestItem. The
 * typed method checks its @NotNull parameters and builds a PullRequestCommentLoader, a
 * LabelledGitHubAction, a SimpleGitHubAction or a PullRequestUpdater. All these runners share the
 * resolver stored here. The labelled and simple actions also get appServices, while the loader and
 * updater get the services passed on each call. The typed method behind createRefAction throws
 * GitRuntimeException once its checks pass.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitHubActionFactory implements ActionFactory {
   /**
    * Services handed to the comment actions built by createLabelledAction and createSimpleAction.
    */
   private final AppServices appServices;
   /**
    * Resolver passed to every runner this factory builds.
    */
   private final Resolver resolver;

   public GitHubActionFactory(AppServices appServices, Resolver resolver) {
      this.appServices = appServices;
      this.resolver = resolver;
   }

   /**
    * The loader is built from the resolver, the services argument, the id, the location's line and
    * path, and the label.
    */
   public ActionRunner createSessionAction(@NotNull ObjectId id, @NotNull CodeLocation location,
      int seq, @NotNull String label, @NotNull ServiceContext serviceContext, @NotNull RepoSettings settings,
      @NotNull AppServices services, @NotNull RepositoryViewState ctx, @NotNull UiContext uiContext) {
      if (id == null) {
         reportNull(0);
      }

      if (location == null) {
         reportNull(1);
      }

      if (label == null) {
         reportNull(2);
      }

      if (serviceContext == null) {
         reportNull(3);
      }

      if (settings == null) {
         reportNull(4);
      }

      if (services == null) {
         reportNull(5);
      }

      if (ctx == null) {
         reportNull(6);
      }

      if (uiContext == null) {
         reportNull(7);
      }

      return new PullRequestCommentLoader(this.resolver, services, id, location.getLine(), location.getPath(), label);
   }

   public ActionRunner createLabelledAction(@NotNull Comment comment,
      @NotNull String label, @NotNull ServiceContext serviceContext, @NotNull RepoSettings settings,
      @NotNull RepositoryViewState ctx, @NotNull UiContext uiContext) {
      if (comment == null) {
         reportNull(8);
      }

      if (label == null) {
         reportNull(9);
      }

      if (serviceContext == null) {
         reportNull(10);
      }

      if (settings == null) {
         reportNull(11);
      }

      if (ctx == null) {
         reportNull(12);
      }

      if (uiContext == null) {
         reportNull(13);
      }

      // When executed, the runner applies label to comment by handing an updateComment call to the
      // pull-request store.
      return new LabelledGitHubAction(this, this.appServices, this.resolver, comment, label);
   }

   public ActionRunner createUnsupportedAction(@NotNull Comment comment,
      @NotNull String label, @NotNull ServiceContext serviceContext, @NotNull RepoSettings settings,
      @NotNull RepositoryViewState ctx, @NotNull UiContext uiContext) {
      if (comment == null) {
         reportNull(14);
      }

      if (label == null) {
         reportNull(15);
      }

      if (serviceContext == null) {
         reportNull(16);
      }

      if (settings == null) {
         reportNull(17);
      }

      if (ctx == null) {
         reportNull(18);
      }

      if (uiContext == null) {
         reportNull(19);
      }

      // Reached only when every argument is non-null, since a null one throws
      // IllegalArgumentException in reportNull first; createRefAction therefore never returns a
      // runner.
      throw new GitRuntimeException();
   }

   public ActionRunner createSimpleAction(@NotNull Comment comment, @NotNull ServiceContext serviceContext,
      @NotNull RepoSettings settings, @NotNull RepositoryViewState ctx, @NotNull UiContext uiContext) {
      if (comment == null) {
         reportNull(20);
      }

      if (serviceContext == null) {
         reportNull(21);
      }

      if (settings == null) {
         reportNull(22);
      }

      if (ctx == null) {
         reportNull(23);
      }

      if (uiContext == null) {
         reportNull(24);
      }

      // When executed, the runner deletes the comment through the GitHub service.
      return new SimpleGitHubAction(this, this.appServices, this.resolver, comment);
   }

   public ActionRunner createPullRequestAction(@NotNull PullRequestItem item,
      @Nullable String message, @NotNull ServiceContext serviceContext, @NotNull RepositoryViewState ctx,
      @NotNull AppServices services, @NotNull UiContext uiContext) {
      if (item == null) {
         reportNull(25);
      }

      if (serviceContext == null) {
         reportNull(26);
      }

      if (ctx == null) {
         reportNull(27);
      }

      if (services == null) {
         reportNull(28);
      }

      if (uiContext == null) {
         reportNull(29);
      }

      // message is @Nullable and unchecked, so a null message is passed to PullRequestUpdater as
      // it is.
      return new PullRequestUpdater(item, message, services, this.resolver);
   }

   @Override
   public ActionRunner createSourceAction(@NotNull PullRequestSource item, @Nullable String message,
      @NotNull ServiceContext serviceContext, @NotNull RepositoryViewState ctx, @NotNull AppServices services,
      @NotNull UiContext uiContext) {
      // The cast accepts only a PullRequestItem; any other source type fails with
      // ClassCastException before the typed method's checks.
      return createPullRequestAction((PullRequestItem) item, message, serviceContext, ctx, services, uiContext);
   }

   @Override
   public ActionRunner createDefaultRefAction(@NotNull BaseActivity comment, @NotNull ServiceContext serviceContext,
      @NotNull RepoId repoId, @NotNull RepositoryViewState ctx, @NotNull UiContext uiContext) {
      // comment and repoId are narrowed by casts, so a mismatched type fails with
      // ClassCastException before the null checks.
      return createSimpleAction((Comment) comment, serviceContext, (RepoSettings) repoId, ctx, uiContext);
   }

   @Override
   public ActionRunner createRefAction(@NotNull BaseActivity comment, @NotNull String label,
      @NotNull ServiceContext serviceContext, @NotNull RepoId repoId, @NotNull RepositoryViewState ctx,
      @NotNull UiContext uiContext) {
      // Same casts as above; a runner is never returned, because the delegate throws in every
      // case.
      return createUnsupportedAction((Comment) comment, label, serviceContext, (RepoSettings) repoId, ctx, uiContext);
   }

   @Override
   public ActionRunner createNamedRefAction(@NotNull BaseActivity comment, @NotNull String label,
      @NotNull ServiceContext serviceContext, @NotNull RepoId repoId, @NotNull RepositoryViewState ctx,
      @NotNull UiContext uiContext) {
      // Same casts as above, delegating to the method that builds a LabelledGitHubAction.
      return createLabelledAction((Comment) comment, label, serviceContext, (RepoSettings) repoId, ctx, uiContext);
   }

   @Override
   public ActionRunner createSpecifiedAction(@NotNull ObjectId id, @NotNull CodeLocation location, int seq,
      @NotNull String label, @NotNull ServiceContext serviceContext, @NotNull RepoId repoId,
      @NotNull AppServices services, @NotNull RepositoryViewState ctx, @NotNull UiContext uiContext) {
      // Only the repo id is cast here; the other arguments pass through unchanged.
      return createSessionAction(id, location, seq, label, serviceContext, (RepoSettings) repoId, services, ctx, uiContext);
   }

   // Throws the exception for a violated @NotNull parameter.
   private static void reportNull(int i) {
      String format = "Argument %s for @NotNull parameter must not be null";
      Object[] args = new Object[1];

      // Each index maps to its parameter's zero-based position, counting unchecked parameters too.
      // Index 2 (label in createSessionAction) gives "3", because the int seq holds position 2.
      // Index 26 (serviceContext in createPullRequestAction) gives "2", because the @Nullable
      // message holds position 1.
      switch (i) {
      case 0:
      // Indices 0, 8, 14, 20 and 25, the first parameter of each typed method, have no case of
      // their own and fall here to "0".
      default:
         args[0] = "0";
         break;
      case 1:
      case 9:
      case 15:
      case 21:
         args[0] = "1";
         break;
      case 2:
      case 11:
      case 17:
      case 23:
      case 27:
         args[0] = "3";
         break;
      case 3:
      case 12:
      case 18:
      case 24:
      case 28:
         args[0] = "4";
         break;
      case 4:
      case 13:
      case 19:
      case 29:
         args[0] = "5";
         break;
      case 5:
         args[0] = "6";
         break;
      case 6:
         args[0] = "7";
         break;
      case 7:
         args[0] = "8";
         break;
      case 10:
      case 16:
      case 22:
      case 26:
         args[0] = "2";
      }

      String message = String.format(format, args);

      throw new IllegalArgumentException(message);
   }
}
