/*
 * Adapts an ActionRunner to the provider-refresh base class. The base class drives the refresh for
 * one or more owner repositories, and each refreshRemote call is forwarded unchanged to the
 * runner. The single-repository constructor wraps the ID in a singleton collection and calls the
 * collection-based one.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public final class DelegatingOperation extends AbstractProviderRefresh {

  private final ActionRunner runner;

  public DelegatingOperation(@NotNull final ServiceContext serviceContext,
                             @NotNull final RepoId ownerRepoId,
                             @NotNull final ActionRunner runner,
                             @NotNull final RemoteRefresher refresher,
                             @NotNull final UiContext uiContext) {
    // The argument order differs from the second constructor, which takes the runner last.
    this(serviceContext, Collections
        .singleton(ownerRepoId), refresher, uiContext, runner);
  }

  public DelegatingOperation(@NotNull final ServiceContext serviceContext,
                             @NotNull final Collection<RepoId> ownerRepoIds,
                             @NotNull final RemoteRefresher refresher,
                             @NotNull final UiContext uiContext,
                             @NotNull final ActionRunner runner) {
    super(serviceContext, ownerRepoIds, refresher, uiContext);
    this.runner = runner;
  }

  @Override
  protected void refreshRemote(
      @NotNull ServiceContext serviceContext, @NotNull RepoId repoId,
      @NotNull GitRepository repo,
      @NotNull CommandOutputSink sink,
      @NotNull ModelNotifier modelNotifier,
      @NotNull RefreshListener refresh,
      @NotNull Progress progress,
      @NotNull CancelToken cancelToken,
      @NotNull UiContext uiContext)
      throws IOException, GitException {
    // Exceptions thrown by the runner propagate to the caller without being caught here.
    runner.run(serviceContext, repoId, repo, sink, modelNotifier, refresh, progress, cancelToken,
        uiContext);
  }
}
