/*
 * Notice for a working tree with many untracked files: it names the repository, advises adding
 * them to .gitignore and registers no action.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The working tree contains many untracked files.
 */
final class ManyUntrackedFilesCallback extends ProblemCallback {
  ManyUntrackedFilesCallback(@NotNull RepositoryWarningReporter reporter, @NotNull Path root, @NotNull FilePath filePath) {
    super(reporter, root, filePath);
  }

  @Override
  void describe(@NotNull TextBuilder text, @NotNull NoticeActions actions) {
    describeRepository(text, false);
    text.append("contains many untracked files, which makes refreshing slow. If possible, add them to .gitignore.");
  }
}
