/*
 * Base for a UI task that runs a blame. A subclass's loadRepository yields either a repository
 * root or a ready-made result. execute turns a root into a node handle and runs BlameOperation
 * with the stored maxCount, start commit, context and settings. The two factories choose between
 * path-based and ref-based root loading.
 */
package norterex;

import com.miratra.norterex.AppContext;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class BlameTask extends AbstractUiTask
{
  private final Integer maxCount;
  private final ObjectId startCommitOid;
  private final AppContext context;
  private final ExecutionSettings settings;

  public static BlameTask ofPath(@NotNull final Path repo, @Nullable final Integer maxCount,
                                 @Nullable final ObjectId startCommitOid,
                                 @NotNull final AppContext context,
                                 @NotNull final ExecutionSettings settings)
  {
    // Context and start commit go in twice: once to the base for the blame run, once to
    // PathBlameTask for resolving the root.
    return new PathBlameTask(maxCount, startCommitOid, context, settings, repo, context, startCommitOid);
  }

  public static BlameTask ofRepositoryRef(@NotNull final NodeHandle ref,
                                          @Nullable final Integer maxCount,
                                          @Nullable final ObjectId startCommitOid,
                                          @NotNull final AppContext context,
                                          @NotNull final ExecutionSettings settings)
  {
    return new RepositoryRefBlameTask(maxCount, startCommitOid, context, settings, ref, startCommitOid);
  }

  BlameTask(@Nullable Integer maxCount, @Nullable ObjectId startCommitOid, @NotNull AppContext context, @NotNull ExecutionSettings settings)
  {
    super(settings);
    this.maxCount = maxCount;
    this.startCommitOid = startCommitOid;
    this.context = context;
    this.settings = settings;
  }

  /**
   * Must put a RepositoryRoot in first whenever second is null, since execute casts it.
   */
  protected abstract ReadResult loadRepository(final UiContext uiContext) throws GitException;

  @Override
  protected Result execute(
    @NotNull Progress progress,
    @NotNull CancelToken cancelToken,
    @NotNull UiContext uiContext
  ) throws RequestCancelledException, GitException
  {
    final ReadResult readResult = loadRepository(uiContext);
    // A non-null second element is a result returned in place of the blame, such as an error
    // dialog, and no blame runs.
    if(readResult.second != null) {
      return (Result) readResult.second;
    } else {
      final RepositoryRoot root = (RepositoryRoot) readResult.first;
      //noinspection DataFlowIssue
      final NodeHandle handle = NodeInfo.create(root.getRoot(), root.getRootKey());
      return new BlameOperation(handle, maxCount, startCommitOid, context, this.settings).run(progress, cancelToken);
    }
  }
}
