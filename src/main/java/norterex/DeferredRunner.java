package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Runs tasks later on an executor instead of in the caller's stack.
 */
final class DeferredRunner {
  private final @NotNull Executor executor;

  DeferredRunner(@NotNull Executor executor) {
    this.executor = executor;
  }

  void submit(@NotNull Runnable task) {
    executor.execute(task);
  }
}
