package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A repository with core.worktree was opened from its Git directory instead of its working tree.
 */
final class CoreWorktreeProblemCallback extends ProblemCallback {
  private final Path worktree;

  CoreWorktreeProblemCallback(@NotNull RepositoryWarningReporter reporter, @NotNull Path root, @NotNull FilePath filePath, @NotNull Path worktree) {
    super(reporter, root, filePath);
    this.worktree = worktree;
  }

  @Override
  void describe(@NotNull TextBuilder text, @NotNull NoticeActions actions) {
    describeRepository(text, false);
    text.append("has its working tree at '" + worktree + "'. Please open the repository from there.");
  }
}
