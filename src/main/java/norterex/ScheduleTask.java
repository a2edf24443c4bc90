/*
 * Background job that hands a fixed revision target, with the UI context taken from the execution
 * settings, to the model manager's scheduleTarget.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands a refresh target to the serial executor of a model manager from the background.
 */
final class ScheduleTask implements ProgressJob {
  private final @NotNull GraphModelManager manager;
  private final @NotNull ExecutionSettings guiExecutor;
  private final @NotNull RevisionSpec target;

  ScheduleTask(@NotNull GraphModelManager manager, @NotNull ExecutionSettings guiExecutor, @NotNull RevisionSpec target) {
    this.manager = manager;
    this.guiExecutor = guiExecutor;
    this.target = target;
  }

  @Override
  public @Nullable Result run(@NotNull Progress progress, @NotNull CancelToken cancelToken) {
    // Cancellation is checked only once, before the hand-off; when cancelled, nothing is scheduled
    // and null is still returned.
    if (!cancelToken.isCancelled()) {
      manager.scheduleTarget(target, guiExecutor.getUiContext());
    }
    return null;
  }
}
