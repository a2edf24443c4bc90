/*
 * Blame task for an already known repository node. loadRepository never fails: it builds the root
 * from the node's repository root, its key and the start commit, so no error result arises.
 */
package norterex;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepositoryRefBlameTask extends BlameTask
{
  final NodeHandle ref;
  final ObjectId startCommitOid3;

  RepositoryRefBlameTask(@Nullable final Integer maxCount, @Nullable final ObjectId startCommitOid, @NotNull final AppContext context, @NotNull final ExecutionSettings settings, final NodeHandle ref, final ObjectId startCommitOid3)
  {
    super(maxCount, startCommitOid, context, settings);
    this.ref = ref;
    this.startCommitOid3 = startCommitOid3;
  }

  @Override
  protected ReadResult loadRepository(final UiContext uiContext)
  {
    return new ReadResult(new RepositoryRoot(ref.getRepository().getRoot(), ref.getKey(), startCommitOid3), null);
  }
}
