/*
 * Builds the notice for a repository whose working tree runs clean filters. It passes the
 * reporter, root and file path to its base class, then writes the repository description followed
 * by a fixed explanation and advice.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Git runs clean filters to detect changes.
 */
final class SlowCleanFiltersCallback extends ProblemCallback {
  SlowCleanFiltersCallback(@NotNull RepositoryWarningReporter reporter, @NotNull Path root, @NotNull FilePath filePath) {
    super(reporter, root, filePath);
  }

  @Override
  void describe(@NotNull TextBuilder text, @NotNull NoticeActions actions) {
    describeRepository(text, false);
    text.append("runs clean filters (e.g. for LFS) on the files of its working tree, which makes refreshing slow. Consider updating the filter or tracking fewer files with it.");
  }
}
