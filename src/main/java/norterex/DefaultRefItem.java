/*
 * A command that adds the repository's current ref name to the ref history. It is enabled only
 * when asked to be and a current name exists; perform checks again, since the name may be gone by
 * then.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** Puts the HEAD commit's message on top of the history. */
final class DefaultRefItem extends Command
{
  @NotNull
  private final Model repository;
  private final RefHistory refStore;

  DefaultRefItem(@NotNull final Model repository, @NotNull final RefHistory refStore, final boolean enabled)
  {
    this.repository = repository;
    this.refStore = refStore;
    setText("Add HEAD Commit Message");
    setEnabled(enabled && RefHistory.getCurrentRefName(repository) != null);
  }

  @Override
  protected void perform()
  {
    final String current = RefHistory.getCurrentRefName(repository);
    if (current != null) {
      refStore.add(repository, current);
    }
  }
}
