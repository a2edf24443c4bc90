/*
 * Reports a repository whose core.ignoreCase disagrees with the case sensitivity of its file
 * system and offers one action that writes the file system's value into the repository config.
 * describe builds the message and attaches the action under the fix command, and runAction later
 * receives that command and performs the write.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The core.ignoreCase setting of a repository does not match the file system; the fix sets it to the file system's value.
 */
final class IgnoreCaseMismatchCallback extends ProblemCallback {
  /**
   * The command id that describe attaches to the action and runAction checks for.
   */
  private static final String FIX = "fix";

  private final boolean configValue;
  private final boolean filesystemValue;

  IgnoreCaseMismatchCallback(@NotNull RepositoryWarningReporter reporter, @NotNull Path root, @NotNull FilePath filePath, boolean configValue,
                             boolean filesystemValue) {
    super(reporter, root, filePath);
    this.configValue = configValue;
    this.filesystemValue = filesystemValue;
  }

  @Override
  void describe(@NotNull TextBuilder text, @NotNull NoticeActions actions) {
    describeRepository(text, false);
    text.append("has core.ignoreCase set to " + configValue + ", but the file system is case-" + (filesystemValue ? "insensitive" : "sensitive")
                + ". This may cause files to show as missing or untracked.");
    actions.addAction("Set to " + filesystemValue, FIX);
  }

  @Override
  boolean runAction(@NotNull String command, @NotNull ActionItem notice) {
    // Commands other than the fix are not handled here and return false.
    if (!FIX.equals(command)) {
      return false;
    }
    try {
      // Opens the config file of the repository at root, passing the path of the git executable
      // from the client environment.
      EditableConfig config = PooledRepository.openConfig(root, reporter.environmentProvider.createClientEnvironmentGlobals().getGitExecutable().getPath());
      // Writes the file system's value as "true" or "false"; nothing reaches disk until save.
      config.setValue("core", null, "ignorecase", String.valueOf(filesystemValue));
      config.save();
      return true;
    }
    catch (IOException | ConfigFileException ex) {
      LOG.error("Could not set core.ignoreCase of '" + root + "'", ex);
      return false;
    }
  }
}
