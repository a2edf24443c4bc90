/*
 * Runs a Git command against a repository opened from a stored repository reference, and records a
 * view when a change dispatch calls back. run opens the repository through the factory in a
 * try-with-resources block, hands it to the subclass's execute, and closes it when execute returns
 * or throws. handleRun passes a stream and repository to ChangeProvider.dispatch, whose callback
 * sets the value that getResult returns.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ClientRunner implements ChangeProvider, RepositoryCommand {
  @NotNull
  private final RepoRef repoRef;
  /**
   * Stays null until the callback given to ChangeProvider.dispatch in handleRun runs.
   */
  private RepositoryView result;

  @Nullable
  public abstract Result execute(@NotNull GitRepository repository,
                                  @NotNull Progress progress,
                                  @NotNull CancelToken cancelToken,
                                  @NotNull UiContext uiContext)
    throws GitException;

  protected ClientRunner(@NotNull RepoRef repoRef) {
    if (repoRef == null) {
      reportNull(0);
    }

    this.repoRef = repoRef;
  }

  @Override
  @Nullable
  public final RepositoryView getResult() {
    return result;
  }

  @Override
  @Nullable
  public final Result run(@NotNull ClientEnvironmentFactory cnvFactory,
                           @NotNull Progress progress,
                           @NotNull CancelToken cancelToken,
                           @NotNull UiContext uiContext)
    throws GitException {
    if (cnvFactory == null) {
      reportNull(1);
    }

    if (progress == null) {
      reportNull(2);
    }

    if (cancelToken == null) {
      reportNull(3);
    }

    if (uiContext == null) {
      reportNull(4);
    }

    // The repository is closed as soon as execute returns, so anything execute hands back cannot
    // rely on it staying open.
    try (GitRepository repo = cnvFactory.createClientEnvironment(repoRef)) {
      return execute(repo, progress, cancelToken, uiContext);
    }
  }

  protected final void handleRun(@NotNull String liveStream, @NotNull GitRepository repo) throws GitException {
    if (liveStream == null) {
      reportNull(5);
    }

    if (repo == null) {
      reportNull(6);
    }

    ChangeProvider.dispatch(liveStream, repo, (Consumer<RepositoryView>) v -> {
      result = RepositoryView.wt;
    });
  }

  /**
   * Maps a check index to the argument position named in the message: indexes 0, 1 and 5 give
   * position 0, 2 and 6 give 1, 3 gives 2, and 4 gives 3.
   */
  private static void reportNull(int i) {
    Object[] args = new Object[1];
    switch (i) {
      case 2:
      case 6:
        args[0] = "1";
        break;
      case 3:
        args[0] = "2";
        break;
      case 4:
        args[0] = "3";
        break;
      default:
        args[0] = "0";
    }

    String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
    throw new IllegalArgumentException(msg);
  }
}
