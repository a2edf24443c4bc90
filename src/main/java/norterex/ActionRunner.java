/*
 * Declares the single operation an action performs against an open repository, along with a lookup
 * for the registered push action matching a site.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ActionRunner {

  Logger LOGGER = ProviderLogs.LOGGER;

  void run(
      @NotNull ServiceContext serviceContext,
      @NotNull RepoId repoId,
      @NotNull GitRepository repo,
      @NotNull CommandOutputSink sink,
      @NotNull ModelNotifier modelNotifier,
      @NotNull RefreshListener refresh,
      @NotNull Progress progress,
      @NotNull CancelToken cancelToken,
      @NotNull UiContext uiContext) throws IOException, GitException;

  /**
   * Returns the registered action of the same kind whose class is compatible with the given site.
   */
  @Nullable
  static PushAction findAction(
      @NotNull final ProviderSite source,
      @NotNull final AppServices ctx) {
    // Actions are checked in the task runner's order and the first match is returned; null means
    // no registered action has the same kind and a class assignable to the site's class.
    for (final PushAction action : (List<PushAction>) ctx.getTaskRunner().getActions()) {
      if (source.getKind() == action.getKind()) {
        if (source.getClass().isAssignableFrom(action.getClass())) {
          return action;
        }
      }
    }
    return null;
  }
}
