package norterex;

import org.jetbrains.annotations.NotNull;

/** Puts the current ref of the repository on top of the history. */
final class DefaultRefItem extends Command
{
  @NotNull
  private final Model repository;
  private final RefHistory refStore;

  DefaultRefItem(@NotNull final Model repository, @NotNull final RefHistory refStore, final boolean enabled)
  {
    this.repository = repository;
    this.refStore = refStore;
    setText("Use Current");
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
