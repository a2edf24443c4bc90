/*
 * Background task that works within one registry modification. It narrows the given set in place
 * to repositories still registered and open in the frame, removes them from the frame, then passes
 * those not in use to the registry update with an empty second set.
 */
package norterex;

import java.util.Collections;
import java.util.Set;
import java.util.function.Predicate;

class MissingRepositoryRemover extends BackgroundTask
{
  final RepositoryRegistry repositoryStore;
  final Set repositories;
  final BaseRepositoryFrame frame;

  MissingRepositoryRemover(final RepositoryRegistry store, final Set repositories, final BaseRepositoryFrame frame)
  {
    repositoryStore = store;
    this.repositories = repositories;
    this.frame = frame;
  }

  @Override
  protected void execute()
  {
    repositoryStore.modify(() -> {
      repositories.retainAll(repositoryStore.getRepositories());
      repositories.retainAll(frame.getRepositories());
      if(repositories.isEmpty()) {
        return;
      }

      frame.removeRepositories(repositories);

      repositories.removeIf((Predicate<FileStatus>) FileStatus::isInUse);

      if(repositories.isEmpty()) {
        return;
      }

      repositoryStore.update(repositories, Collections.emptySet());
    });
  }
}
