package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Names a repository or submodule for messages to the user.
 */
public interface PathDescriber {
  /**
   * Always returns a name, never null.
   */
  @NotNull
  String describe(@NotNull Path root, @NotNull FilePath filePath);
}
