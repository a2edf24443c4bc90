package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Where a diagnostic report about a status scan was made: the working tree that was scanned.
 */
final class DiagnosticContext {
  @NotNull
  private final Path workingTree;

  DiagnosticContext(@NotNull Path workingTree) {
    this.workingTree = workingTree;
  }
}
