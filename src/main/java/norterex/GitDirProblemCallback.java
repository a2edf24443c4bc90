/*
 * Reports a working tree whose .git file points at its Git directory by an absolute path, and
 * offers one action that rewrites the link. The describe method registers the action under the FIX
 * id, and runAction matches that same id when the user picks it.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The .git file of a working tree references its Git directory by an absolute path; the fix makes it relative.
 */
final class GitDirProblemCallback extends ProblemCallback {
  private static final String FIX = "fix";

  private final Path gitDirWl;
  private final Path gitDir;

  GitDirProblemCallback(@NotNull RepositoryWarningReporter reporter, @NotNull Path root, @NotNull FilePath filePath, @NotNull Path gitDirWl,
                        @NotNull Path gitDir) {
    super(reporter, root, filePath);
    this.gitDirWl = gitDirWl;
    this.gitDir = gitDir;
  }

  @Override
  void describe(@NotNull TextBuilder text, @NotNull NoticeActions actions) {
    describeRepository(text, false);
    // Both paths are used only in this message; the rewrite in runAction works from root alone.
    text.append("references its Git directory '" + gitDirWl + "' by the absolute path '" + gitDir
                + "' in its .git file. Moving the directories breaks this reference; a relative path does not.");
    actions.addAction("Use Relative Path", FIX);
  }

  @Override
  boolean runAction(@NotNull String command, @NotNull ActionItem notice) {
    // Commands other than FIX are not handled here, and false reports that.
    if (!FIX.equals(command)) {
      return false;
    }
    try {
      // True means the link was rewritten. An IOException is logged and gives false, so the
      // notice's action counts as failed.
      RepositoryWarningReporter.writeGitdirLink(root);
      return true;
    }
    catch (IOException ex) {
      LOG.error("Could not make the .git file of '" + root + "' relative", ex);
      return false;
    }
  }
}
