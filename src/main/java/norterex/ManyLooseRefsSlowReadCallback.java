package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Reading the many loose refs of a repository took long; the fix packs them.
 */
final class ManyLooseRefsSlowReadCallback extends ManyLooseRefsCallback {
  ManyLooseRefsSlowReadCallback(@NotNull RepositoryWarningReporter reporter, @NotNull FilePath filePath, @NotNull String message, boolean slowRead,
                                int variant, @NotNull RefreshSink warningSink, @NotNull PathDescriber pathDescriber, @NotNull Path root,
                                @NotNull ClientEnvironmentFactory repositoryCallbacks) {
    super(reporter, filePath, message, slowRead, variant, warningSink, pathDescriber, root, repositoryCallbacks);
  }
}
