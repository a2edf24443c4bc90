/*
 * Debug command that opens every repository in the list, then logs a header and dumps the open
 * repositories. It is available only when the opener is a RepositoryList, which keeps the cast in
 * doWork from failing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class LogOpenRepositoriesAction extends Command {
  private final RepoOpener opener;

  public LogOpenRepositoriesAction(@NotNull RepoOpener opener) {
    this.opener = opener;

    setTitle("Log Open Repositories");
  }

  @Override
  protected void doWork() {
    ((RepositoryList) this.opener).openAll();

    final Logger logger = LoggerFactory.getLogger("norterex.repositoryPool");
    logger.info("Open Repositories:");
    Repository2.dumpOpenRepositories();
  }

  @Override
  protected boolean isAvailable() {
    return super.isAvailable()
        && this.opener instanceof RepositoryList;
  }
}
