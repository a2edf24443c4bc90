package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Refreshes the model of a repository from its refs, graph and working tree.
 */
public class ModelRefresh {
  static final Logger LOG = LoggerFactory.getLogger("norterex.std.model.refresh");

  /**
   * Reads the refs of the repository, resolved to the objects they point to.
   */
  @NotNull
  public static RepoRefState readRefs(@NotNull Repository2 repository) throws GitException {
    return RepoRefState.read(repository, true);
  }

  @NotNull
  public static RepoRefState load(@NotNull Repository2 repository) throws GitException {
    return readRefs(repository);
  }

  @NotNull
  public static RepoRefState of(@NotNull Repository2 repository) throws GitException {
    return readRefs(repository);
  }
}
