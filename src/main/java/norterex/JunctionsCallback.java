/*
 * A repository notice that warns of junctions in the working tree: describe writes the
 * repository's description, then the warning sentence, and adds no actions.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The working tree contains junctions.
 */
final class JunctionsCallback extends ProblemCallback {
  JunctionsCallback(@NotNull RepositoryWarningReporter reporter, @NotNull Path root, @NotNull FilePath filePath) {
    super(reporter, root, filePath);
  }

  @Override
  void describe(@NotNull TextBuilder text, @NotNull NoticeActions actions) {
    // Written first, so the appended warning sentence continues this description.
    describeRepository(text, false);
    text.append("contains junctions (directory links). Files below them are not shown and changes there may be missed.");
  }
}
