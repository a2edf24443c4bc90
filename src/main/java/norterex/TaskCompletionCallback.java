/*
 * Turns a task's output and exception into a Result. When run, the Result asserts that the
 * controller is still in this callback's phase. It then either runs the cancel action, or handles
 * and reports an error, or clears the phase and reinitializes the repository model.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base callback for repository task completion, handling cancellation and error flow.
 */
abstract class TaskCompletionCallback implements TaskCallback {

  @NotNull
  private final RepositoryPhase phase;

  @NotNull
  private final Runnable onCancel;

  @NotNull
  private final RepositoryController controller;

  protected TaskCompletionCallback(@NotNull RepositoryPhase phase, @NotNull Runnable onCancel,
                                   @NotNull RepositoryController controller) {
    this.phase = phase;
    this.onCancel = onCancel;
    this.controller = controller;
  }

  @Override
  public final Result onCompleted(@Nullable String output, @Nullable GitException exception) {
    return errorHint -> {
      Assertions.assertTrue(controller.phase == phase);

      // Cancellation is tested before the general error case, because a CancelledException is also
      // a non-null exception; it only marks the controller busy and runs onCancel, skipping error
      // reporting.
      if (exception instanceof CancelledException) {
        controller.busy = true;
        onCancel.run();
        return;
      }

      if (exception != null) {
        controller.busy = true;
        handleError(exception);
        ErrorReporter.report(exception, false, errorHint);
        return;
      }

      // On success the phase is cleared first; the config phase is cleared only while the
      // controller is active, and the model is then initialized with a fresh state updater.
      controller.phase = null;

      if (controller.active) {
        controller.repoConfig.setPhase((RepositoryPhase) null);
      }

      controller.repoModel.initialize(controller.createStateUpdater());
    };
  }

  protected abstract void handleError(@NotNull GitException exception);
}
