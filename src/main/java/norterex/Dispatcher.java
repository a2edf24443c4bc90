package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects tasks and runs them, in the order they were posted, when it is flushed.
 */
final class Dispatcher {
  private final List<Runnable> pending = new ArrayList<>();

  public synchronized void post(@NotNull Runnable task) {
    pending.add(task);
  }

  public void flush() {
    final List<Runnable> tasks;
    synchronized (this) {
      tasks = new ArrayList<>(pending);
      pending.clear();
    }
    for (Runnable task : tasks) {
      task.run();
    }
  }
}
