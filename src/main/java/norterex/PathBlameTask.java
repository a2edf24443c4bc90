/*
 * Resolves the repository root for a blame from a file-system path. When no root is found it
 * returns a result that shows an error naming the path.
 */
package norterex;

import com.miratra.norterex.AppContext;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PathBlameTask extends BlameTask
{
  final Path repo;
  final AppContext context62;
  final ObjectId startCommitOid2;

  PathBlameTask(@Nullable final Integer maxCount, @Nullable final ObjectId startCommitOid, @NotNull final AppContext context, @NotNull final ExecutionSettings progress, final Path repo, final AppContext context6, final ObjectId startCommitOid2)
  {
    super(maxCount, startCommitOid, context, progress);
    this.repo = repo;
    this.context62 = context6;
    this.startCommitOid2 = startCommitOid2;
  }

  @Override
  protected ReadResult loadRepository(final UiContext uiContext) throws GitException
  {
    // The lambda supplies the given start commit for any repository it is asked about.
    final RepositoryRoot root = LogPage.resolveRepositoryRoot(repo, false, context62, uiContext, repository -> startCommitOid2);
    if(root == null) {
      // The dialog is deferred: it appears only when the returned result is run, and it uses the
      // captured uiContext.
      final Result result =
        ctx -> {
          Dialogs.showError("sgBlameCantFindRepositoryRoot", "Blame", "Could not find the repository root.", "The repository root could neither be found in\n\n" + PathDisplay.toDisplayString(repo) + "\n\nnor in its parent directories. Maybe the directory has been removed outside " + AppInfo.getName() + "?", false, uiContext);
        };
      return new ReadResult(null, result);
    }

    return new ReadResult(root, null);
  }
}
