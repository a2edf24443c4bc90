package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * What a notice about a problem of a repository says and what its buttons do.
 */
abstract class ProblemCallback {
  protected static final Logger LOG = LoggerFactory.getLogger("norterex.repository.problems");

  @NotNull
  final RepositoryWarningReporter reporter;
  @NotNull
  final Path root;
  @NotNull
  final FilePath filePath;

  ProblemCallback(@NotNull RepositoryWarningReporter reporter, @NotNull Path root, @NotNull FilePath filePath) {
    this.reporter = reporter;
    this.root = root;
    this.filePath = filePath;
  }

  /** Writes the text of the notice and adds its buttons. */
  abstract void describe(@NotNull TextBuilder text, @NotNull NoticeActions actions);

  /** Handles the command of one of the buttons of the notice; returns whether the problem was fixed by it. */
  boolean runAction(@NotNull String command, @NotNull ActionItem notice) {
    return false;
  }

  /** Starts the text with the repository or submodule the problem is about. */
  final void describeRepository(@NotNull TextBuilder text, boolean capitalize) {
    RepositoryWarningReporter.describeRepository(text, root, filePath, capitalize, reporter.pathDescriber);
  }
}
