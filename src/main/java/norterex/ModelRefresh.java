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

  /** Whether the model has read its repository and loaded a graph. */
  public static boolean isInitialized(@NotNull RepositoryModel model, @NotNull RefreshResolver resolver) {
    return model.getRepoPaths() != null && model.getGraph() != null && model.getBranchFilter() != null;
  }

  /** Whether the model's graph was built from the refs the resolver asks for, so that it can be extended in place. */
  public static boolean canExtend(@NotNull RepositoryModel model, @NotNull RefreshResolver resolver) {
    return model.getGraph() != null && RefreshResolver.matches(model.getBranchFilter(), resolver);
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
