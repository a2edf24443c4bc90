package norterex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

/**
 * Runs background jobs that belong to no window, one after the other on a daemon thread.
 */
public final class GlobalScheduler {
  private static final GlobalScheduler INSTANCE = new GlobalScheduler();

  private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
    final Thread thread = new Thread(runnable, "Global scheduler");
    thread.setDaemon(true);
    return thread;
  });

  private GlobalScheduler() {
  }

  @NotNull
  public static GlobalScheduler getInstance() {
    return INSTANCE;
  }

  public void schedule(@NotNull Runnable job) {
    executor.execute(job);
  }
}
