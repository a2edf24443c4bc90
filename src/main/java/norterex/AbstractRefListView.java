/*
 * Base list view for refs. Entry loading and cancellation both go to one RefListLoader, built from
 * the repository, store, settings and detail loader. Entries load only once the repository view
 * model has a model. The context menu is filled by the optional refresh target through a
 * CallbackAdapter, and only while commits are selected.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRefListView extends AbstractListView{
  private final RepositoryViewModel repository;
  private final RefListLoader loader;
  @Nullable
  private final MenuContributor refreshTarget;

  protected AbstractRefListView(final boolean includePagingBox, final RepositoryViewModel repo, final RefStore store, final ViewSettings settings, @Nullable final MenuContributor refreshTarget, final DetailLoader detailLoader) {
    super(includePagingBox);
    this.repository = repo;
    loader = new RefListLoader(repo, store, settings, detailLoader);
    this.refreshTarget = refreshTarget;
  }

  @Override
  protected final void loadEntries(@Nullable final List queryBefore, @NotNull final MenuCallback callback) {
    final Model repositoryModel = repository.getModel();
    // With no model yet, the callback is never invoked, so the list stays unloaded until a later
    // call.
    if (repositoryModel == null)
      return;
    loader.load(queryBefore, repositoryModel, callback);
  }

  @Override
  protected void loadMenu(@NotNull final MenuCallback callback){
    final CommitSelection selectedCommits = repository.getSelectionState().getCommitSelection();
    if (selectedCommits != null && refreshTarget != null)
      refreshTarget.contribute(selectedCommits.getCommitIds(), new CallbackAdapter(AbstractRefListView.this, callback));
  }

  @Override
  public final void cancel() {
    loader.cancel();
  }
}
