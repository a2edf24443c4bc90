package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A problem found while the state of the working tree was read, described by its message.
 */
final class ModelProblemCallback extends ProblemCallback {
  private final String message;

  ModelProblemCallback(@NotNull RepositoryWarningReporter reporter, @NotNull Path root, @NotNull FilePath filePath, @NotNull String message) {
    super(reporter, root, filePath);
    this.message = message;
  }

  @Override
  void describe(@NotNull TextBuilder text, @NotNull NoticeActions actions) {
    describeRepository(text, true);
    text.append(message);
  }
}
