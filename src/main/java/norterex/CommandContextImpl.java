/*
 * Carries the repository reference, ObjectIdFactory and RepoProps that a RepoCommand reads through
 * GitCommandContext. Fields are set once and not checked, so callers must pass non-null values to
 * honour the @NotNull getters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommandContextImpl implements GitCommandContext {
  final RepoRef repo;
  final ObjectIdFactory config;
  final RepoProps props;

  CommandContextImpl(RepoRef repo, ObjectIdFactory config, RepoProps props) {
    this.repo = repo;
    this.config = config;
    this.props = props;
  }

  @Override
  @NotNull
  public RepoRef getRepo() {
    return repo;
  }

  @Override
  @NotNull
  public ObjectIdFactory getConfig() {
    return config;
  }

  @Override
  @NotNull
  public RepoProps getProps() {
    return props;
  }
}
