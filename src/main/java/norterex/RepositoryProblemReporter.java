/*
 * Callbacks for problems found while a repository is opened or refreshed, and for the open itself.
 * Each report method names the working-tree root and the file path the problem concerns, and some
 * also take the values that disagree. The last three methods are told about the repository model
 * being opened or refreshed, and about the result of an open.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Is told about problems found in a repository while it is opened or refreshed, and about the repository being opened.
 */
public interface RepositoryProblemReporter {
  void reportGitDirProblem(Path root, Path gitDir, Path gitDirWl, FilePath filePath);

  void reportConfigProblem(Path root, Path repo, FilePath filePath);

  void reportCoreWorktreeMismatch(Path root, Path worktree, FilePath filePath);

  void reportLineEndingConversion(Path root, FilePath filePath, boolean settingStrict, boolean attributesStrict);

  void reportSlowRenameDetection(Path root, FilePath filePath);

  void reportSlowRenameDetectionUntracked(Path root, FilePath filePath);

  void reportSlowRenameDetectionGeneral(Path root, FilePath filePath);

  void reportSlowCleanFilters(Path root, FilePath filePath, Set filters);

  void reportGitReplace(Path root, FilePath filePath);

  void reportManyLooseRefs(Path root, FilePath filePath);

  void reportManyLooseRefsSlowRead(Path root, FilePath filePath);

  void reportIgnoreCaseMismatch(Path root, FilePath filePath, boolean configValue, boolean filesystemValue);

  void reportWslHostMount(Path root, FilePath filePath);

  void reportJunctions(Path root, FilePath filePath);

  void reportManyUntrackedFiles(Path root, FilePath filePath);

  void onRepositoryOpened(Model model);

  void onRepositoryRefreshed(Model model);

  /**
   * The Diff result must not be null, unlike the unannotated parameters of the other methods.
   */
  void recordRepositoryOpen(Model model, @NotNull Diff result);
}
