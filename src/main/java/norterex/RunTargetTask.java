package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Refreshes the model of a model manager for one target and applies the result on the UI thread.
 */
final class RunTargetTask implements ProgressTask {
  private final @NotNull GraphModelManager manager;
  private final @NotNull RevisionSpec target;
  private final @NotNull UiContext context;

  RunTargetTask(@NotNull GraphModelManager manager, @NotNull RevisionSpec target, @NotNull UiContext context) {
    this.manager = manager;
    this.target = target;
    this.context = context;
  }

  @Override
  public String getName() {
    return "model refresh R" + target.revision;
  }

  @Override
  public void execute(@NotNull CancelToken cancelToken) {
    try {
      manager.scheduleRunRefresh(target, cancelToken, context, builder -> ((CallbackBuilder) builder).build(null));
    }
    catch (GitException e) {
      GraphModelManager.LOG.error(e.getMessage(), e);
    }
  }
}
