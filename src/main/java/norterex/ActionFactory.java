/*
 * Creates the ActionRunner for each kind of user-triggered operation: one for an object at a code
 * location and position, three for references (by ref name, by label, or the default one), and one
 * for a pull request source with an optional ref name. Each method receives the service,
 * repository-view and UI contexts the runner needs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ActionFactory {
  ActionRunner createSpecifiedAction(
      @NotNull ObjectId id,
      @NotNull CodeLocation location,
      int position, @NotNull String action,
      @NotNull ServiceContext serviceContext,
      @NotNull RepoId repoId,
      final @NotNull AppServices ctx,
      @NotNull RepositoryViewState ctx2,
      @NotNull UiContext uiContext);

  ActionRunner createNamedRefAction(
      final @NotNull BaseActivity activity,
      @NotNull String refName,
      @NotNull ServiceContext serviceContext,
      @NotNull RepoId repoId,
      @NotNull RepositoryViewState ctx,
      @NotNull UiContext uiContext);

  ActionRunner createRefAction(
      @NotNull BaseActivity activity,
      @NotNull String label,
      @NotNull ServiceContext serviceContext,
      @NotNull RepoId repoId,
      @NotNull RepositoryViewState ctx,
      @NotNull UiContext uiContext);

  ActionRunner createDefaultRefAction(
      @NotNull BaseActivity activity,
      @NotNull ServiceContext serviceContext,
      @NotNull RepoId repoId,
      @NotNull RepositoryViewState ctx,
      @NotNull UiContext uiContext);

  /**
   * The ref name may be null here, unlike the String arguments of the other methods.
   */
  ActionRunner createSourceAction(
      @NotNull final PullRequestSource source,
      @Nullable String refname,
      @NotNull ServiceContext serviceContext,
      @NotNull RepositoryViewState ctx,
      @NotNull AppServices services,
      @NotNull UiContext uiContext);
}
