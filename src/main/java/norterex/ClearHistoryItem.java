/*
 * Menu command 'Clear History' that clears one repository's stored ref history, enabled only when
 * that history had entries at construction time.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ClearHistoryItem extends Command
{
  @NotNull
  private final RepoRef repository;
  private final RefHistory refStore;

  ClearHistoryItem(@NotNull final RepoRef repository,
                   @NotNull final RefHistory refStore)
  {
    this.repository = repository;
    this.refStore = refStore;
    setText("Clear History");
    setEnabled(refStore.getEntries(repository).size() > 0);
  }

  @Override
  protected void perform()
  {
    refStore.clear(repository);
  }
}
