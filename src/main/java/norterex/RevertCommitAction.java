/*
 * Reverts through CommitReverter, choosing its source by view. In the wt view it uses the focused
 * file node with no object id. Otherwise it resolves the selected log entry into a path and an
 * object id. Both branches look up the item's index in the commit list before the call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RevertCommitAction extends PatchActionBase {
  /**
   * Passed unchanged to every revert call.
   */
  private final RevertConfig config;

  public RevertCommitAction(RevertConfig config, ActionHost host) {
    super(host);
    this.config = config;
  }

  @Override
  protected boolean isEnabled(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
    return context.getView() == RepositoryView.wt ?
                  context.getFileSelection().canRevert() :
                  context.getLogSelection().canRevert();
  }

  @Override
  protected void perform(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
    FileNode item;
    ObjectId objectId;
    Integer index;
    if (context.getView() == RepositoryView.wt) {
      // Fails through Assertions.requireNonNull when nothing is focused.
      item = (FileNode) Assertions.requireNonNull(context.getFileSelection().getFocusedItem());
      objectId = null;
      index = actionContext.getCommitList().indexOf(item);
    } else {
      // The resolved pair holds the path in first and the object id in second, and both are cast
      // from untyped fields.
      final BaseInfo info = LogEntryResolver.resolve((FileHistoryEntry) Assertions.requireNonNull(context.getLogSelection().getEntry()));
      final FilePath path = (FilePath) info.first;
      item = new NodeInfo(context.getModel(), path);
      objectId = (ObjectId) info.second;
      // The freshly built NodeInfo is looked up with indexOfNode rather than indexOf.
      index = actionContext.getCommitList().indexOfNode(item);
    }
    CommitReverter.revert(item, index, objectId, config, getUiContext());
  }

  @Override
  protected boolean isVisibleFor(@Nullable RepoState state) {
    // Also visible in the LIMITED repository state, on top of the states the base class allows.
    return super.isVisibleFor(state) || state == RepoState.LIMITED;
  }
}
