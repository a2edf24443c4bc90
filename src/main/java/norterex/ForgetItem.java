/*
 * Menu command 'Forget' that removes one ref name from a repository's ref history. It is disabled
 * when the name is null, which RefMenuPopulator passes when the current ref is not among the
 * history entries.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ForgetItem extends Command
{
  @NotNull
  private final RepoRef repository;
  private final RefHistory refStore;
  @Nullable
  private final String refName;

  ForgetItem(@NotNull final RepoRef repository, @NotNull final RefHistory refStore, @Nullable final String refName)
  {
    this.repository = repository;
    this.refStore = refStore;
    this.refName = refName;
    setText("Forget");
    setEnabled(refName != null);
  }

  @Override
  protected void perform()
  {
    refStore.forget(repository, refName);
  }
}
