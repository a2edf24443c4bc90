/*
 * Warns that the repository lies on a Windows drive mounted into WSL. describe writes the
 * repository's description followed by the advice to clone it into the WSL file system.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The repository is located on a host drive accessed from WSL.
 */
final class WslHostMountCallback extends ProblemCallback {
  WslHostMountCallback(@NotNull RepositoryWarningReporter reporter, @NotNull Path root, @NotNull FilePath filePath) {
    super(reporter, root, filePath);
  }

  @Override
  void describe(@NotNull TextBuilder text, @NotNull NoticeActions actions) {
    describeRepository(text, false);
    text.append("is located on a Windows drive mounted into WSL. File access through this mount is slow and may report wrong changes; please clone the repository into the WSL file system.");
  }
}
