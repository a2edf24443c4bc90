/*
 * Reports a repository whose config gives core.worktree as an absolute path, and offers one action
 * that rewrites it through RepositoryWarningReporter.makeWorktreeRelative.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The config of a repository sets core.worktree to an absolute path; the fix makes it relative to the Git directory.
 */
final class ConfigProblemCallback extends ProblemCallback {
  /**
   * The command id that ties the action offered in describe to the branch taken in runAction.
   */
  private static final String FIX = "fix";

  private final Path repo;

  ConfigProblemCallback(@NotNull RepositoryWarningReporter reporter, @NotNull Path root, @NotNull FilePath filePath, @NotNull Path repo) {
    super(reporter, root, filePath);
    this.repo = repo;
  }

  @Override
  void describe(@NotNull TextBuilder text, @NotNull NoticeActions actions) {
    describeRepository(text, false);
    text.append("is configured with an absolute core.worktree path in '" + repo
                + "'. Moving the directories breaks this reference; a relative path does not.");
    actions.addAction("Use Relative Path", FIX);
  }

  @Override
  boolean runAction(@NotNull String command, @NotNull ActionItem notice) {
    // Any other command is not handled, and the method returns false.
    if (!FIX.equals(command)) {
      return false;
    }
    try {
      RepositoryWarningReporter.makeWorktreeRelative(root, reporter.environmentProvider);
      return true;
    }
    catch (IOException | ConfigFileException ex) {
      // Failures are logged rather than thrown, and false tells the caller the action did not
      // succeed.
      LOG.error("Could not make core.worktree of '" + root + "' relative", ex);
      return false;
    }
  }
}
