package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EditMessageCommand extends RebaseTodoOperation {
  private final ObjectId commitId;
  private final String message;
  private final Runnable onComplete;

  @NotNull
  public static BaseInfo resolveSelection(@NotNull ObjectId commitId, @NotNull PooledRepository repo) throws GitException {
    // Only the edited commit itself is staged.
    final ObjectId parent = repo.getCommitInfo(commitId).getId();
    return new BaseInfo(Collections.singleton(parent), null);
  }

  public EditMessageCommand(@NotNull Model repoModel, @NotNull ObjectId commitId, @NotNull String message, @NotNull TaskContext context, @Nullable GlobalStashSettingsProvider settingsProvider, @NotNull Runnable onComplete, @NotNull UiContext uiContext) {
    super("Edit Message", repoModel, context, settingsProvider, uiContext);
    this.commitId = commitId;
    this.message = message;
    this.onComplete = onComplete;
  }

  /**
   * Builds one row per commit in list order; only the row for commitId gets the wrapped message,
   * and its index is returned as the staged row. For objects [A, B, C] with commitId B, the rows
   * are A, B with the message, and C, and staged is 1; if commitId is absent, staged stays 0.
   */
  @Override
  @NotNull
  protected ApiPair buildRows(@NotNull List objects, @Nullable Object stagedResult) {
    final List rows = new ArrayList<>();
    int staged = 0;
    for (int i = 0; i < objects.size(); i++) {
      final ObjectId commit = (ObjectId) objects.get(i);
      final List messages = new ArrayList<>();
      if (commit.equals(commitId)) {
        messages.add(new TextBlock(TextUtil.wrap(message)));
        staged = i;
      }
      rows.add(CommitRow.create(commit, messages));
    }
    return new ApiPair(rows, staged);
  }

  @Override
  @NotNull
  protected BaseInfo computeSelection(@NotNull PooledRepository repo) throws GitException {
    return resolveSelection(commitId, repo);
  }

  @Override
  public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink eventSink, @NotNull ModelNotifier modelNotifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
    // onComplete runs only after super.execute returns normally; if it throws, the exception
    // propagates and onComplete is skipped.
    final Result result = super.execute(factory, eventSink, modelNotifier, progress, cancelToken);
    this.onComplete.run();
    return result;
  }
}
