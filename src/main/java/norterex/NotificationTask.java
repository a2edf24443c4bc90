/*
 * Runs one Git command in the repository root through a client environment and discards its
 * output. On success it returns a result that hides the notice, if there is one.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the Git command a notice offers as its fix, e.g. {@code git pack-refs}, and hides the notice when it succeeded.
 */
final class NotificationTask implements RepositoryCommand {
  @NotNull
  private final ClientEnvironmentFactory environmentFactory;
  @NotNull
  private final Path root;
  @NotNull
  private final String command;
  @Nullable
  private final ActionItem notice;

  NotificationTask(@NotNull ClientEnvironmentFactory environmentFactory, @NotNull Path root, @NotNull String command, @Nullable ActionItem notice) {
    this.environmentFactory = environmentFactory;
    this.root = root;
    this.command = command;
    this.notice = notice;
  }

  @Nullable
  @Override
  public Result run(@NotNull ClientEnvironmentFactory factory, @NotNull Progress progress, @NotNull CancelToken cancelToken,
                    @NotNull UiContext uiContext) throws GitException {
    progress.setText("git " + command);
    // Only standard error is kept, for the exception message.
    final ByteArrayOutputStream err = new ByteArrayOutputStream();
    // The environment comes from the factory given to the constructor and is closed when the
    // command ends or fails.
    try (GitRepository repository = environmentFactory.createClientEnvironment(new ClientOptions(root))) {
      final int exitCode = repository.getGitExecutable().execute(new PathList(command), root, OutputStream.nullOutputStream(), err,
                                                                 InputStream.nullInputStream(), null, cancelToken, Charsets.DEFAULT);
      // Any nonzero exit code fails the task, with standard error decoded as UTF-8 in the message.
      if (exitCode != 0) {
        throw new GitException("git " + command + " failed: " + err.toString(StandardCharsets.UTF_8));
      }
    }
    // The notice is hidden when the returned result runs, not here; without a notice there is no
    // result.
    return notice != null ? context -> notice.setVisible(false) : null;
  }
}
