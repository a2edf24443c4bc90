/*
 * Builds the notice for a repository that has replace refs, telling the user that the shown
 * history ignores them; the reporter, root and path go to the base class.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Git's replace refs are not supported.
 */
final class GitReplaceCallback extends ProblemCallback {
  GitReplaceCallback(@NotNull RepositoryWarningReporter reporter, @NotNull Path root, @NotNull FilePath filePath) {
    super(reporter, root, filePath);
  }

  @Override
  void describe(@NotNull TextBuilder text, @NotNull NoticeActions actions) {
    describeRepository(text, false);
    text.append("contains replace refs (refs/replace/). They are ignored, so the shown history may differ from the one of the command line.");
  }
}
